/*
 * Holds the LiveData that the activity and its fragments share: app groups, the VM list, a title,
 * a selected index and a status text. All five start with no value, so an observer gets its first
 * call only after something sets a value.
 */
package app.preview;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cloud.request.ClientInfoRequest.AppGroup;
import app.cloud.request.GetUserInfoRequest.VmInfo;

import java.util.ArrayList;

public class MainViewModel extends ViewModel {

    public MutableLiveData<ArrayList<AppGroup>> groups;
    public MutableLiveData<ArrayList<VmInfo>> tileList;
    public MutableLiveData<String> title;
    /**
     * SlideNextClickListener sets this to MainActivity.backPressCount after adding one to it.
     */
    public MutableLiveData<Integer> selectedIndex;
    public MutableLiveData<String> statusText;

    public MainViewModel() {
        groups = new MutableLiveData<>();
        tileList = new MutableLiveData<>();
        title = new MutableLiveData<>();
        selectedIndex = new MutableLiveData<>();
        statusText = new MutableLiveData<>();
    }
}

package app.account;

import app.cloud.request.ClientInfoRequest;
import com.ralbenia.elcloud.MainActivity;

/**
 * Handles the client-info reply on the main screen: the user's name goes to the title; a desktop
 * server then lists the user's VMs, an application server shows its app groups.
 */
public final class MainCallback implements ClientInfoRequest.ClientInfoListener {
    public final MainActivity activity;

    public MainCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ClientInfoRequest.ClientInfoResponse response) {
        MainActivity mainActivity = this.activity;
        if (!response.code.equals("R00")) {
            mainActivity.handleVmResult(response.code, response.desc);
            return;
        }
        mainActivity.vmListViewModel.title.setValue(response.userName);
        if (mainActivity.accountInfo.controlType == 1) {
            mainActivity.manager.getUserInfo(mainActivity, mainActivity.accountInfo.host, mainActivity.vmRefreshCallback);
            return;
        }
        mainActivity.vmListViewModel.groups.setValue(response.applicationInfo.appGroupList);
        if (mainActivity.progressDialog != null) {
            mainActivity.progressDialog.dismiss();
            mainActivity.progressDialog = null;
        }
    }
}

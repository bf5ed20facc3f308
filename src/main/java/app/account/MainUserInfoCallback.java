/*
 * Handles the user-info reply in MainActivity. With response code "R00" it stores and publishes
 * the VM list, attaches an observer to each VM's VD info, and may start a status poll for the
 * first VM; an empty list shows a confirmation dialog instead. Other codes go to handleVmResult,
 * and in every case ShowMyVmTabRunnable is posted to run 1000 ms later.
 */
package app.account;

import android.os.Handler;

import app.cloud.request.GetUserInfoRequest;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

import java.util.Iterator;
import java.util.Objects;

public final class MainUserInfoCallback implements GetUserInfoRequest.Callback {
    public final MainActivity activity;

    public MainUserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.cloud.request.GetUserInfoRequest.Callback
    public final void onResult(GetUserInfoRequest.GetUserInfoResponse response) {
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        if (response.code.equals("R00")) {
            mainActivity.vmList = response.vmList;
            if (mainActivity.vmList.size() > 0) {
                // tileList receives the same list object that was just stored in vmList.
                mainActivity.vmListViewModel.tileList.setValue(mainActivity.vmList);
                Iterator<GetUserInfoRequest.VmInfo> it = mainActivity.vmList.iterator();
                while (it.hasNext()) {
                    GetUserInfoRequest.VmInfo vm = it.next();
                    // Each observer is bound to the activity's lifecycle and ends when
                    // MainActivity is destroyed. One observer is added per VM on every reply.
                    mainActivity.serverViewModel.getVdInfoByVmId(vm.vmId).observe(mainActivity, new VmInfoObserver(mainActivity, vm));
                }
                Iterator<GetUserInfoRequest.VmInfo> it2 = mainActivity.vmList.iterator();
                // Only the first VM is checked. A status of "4" schedules a poll for it with the
                // arguments "0", false and 25000.
                if (it2.hasNext()) {
                    GetUserInfoRequest.VmInfo vm2 = it2.next();
                    if (vm2.vmStatus.equals("4")) {
                        mainActivity.scheduleStatusPoll(vm2.vmId, "0", false, 25000);
                    }
                }
            } else {
                InfoDialog.showConfirm(mainActivity, mainActivity.getString(R.string.alert_dialog_info_title), mainActivity.getString(R.string.no_vd), new NoVmDialogListener(mainActivity), false);
            }
        } else {
            mainActivity.handleVmResult(response.code, response.desc);
        }
        // new Handler() binds to the calling thread's Looper, so onResult must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new ShowMyVmTabRunnable(mainActivity), 1000);
    }
}

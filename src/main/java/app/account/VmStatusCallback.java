/*
 * Handles each user-info reply while a VM is expected to reach a requested status. It stores the
 * new VM list on the main activity and publishes it to the tile list, then checks the target VM.
 * For request "0" it polls again until the status is "0". It then closes the progress dialog and,
 * if showProgress is set, shows a loading dialog and starts the VM assignment. For request "4" it
 * polls again while the status is not "0", and for "1" or "2" it records that status at once.
 */
package app.account;

import androidx.appcompat.app.AppCompatDialog;
import app.ui.dialog.InfoDialog;
import app.log.ReleaseLogger;
import app.cloud.request.GetUserInfoRequest;
import com.ralbenia.elcloud.MainActivity;

import java.util.ArrayList;

/**
 * Handles a user-info reply while waiting for a VM to reach requestStatus. It polls again through
 * scheduleStatusPoll with 25000 until the status matches.
 */
public final class VmStatusCallback implements GetUserInfoRequest.Callback {
    public final MainActivity.VmStatusTimerTask activityRef;
    public final String vmId;
    public final String requestStatus;
    public final boolean showProgress;

    public VmStatusCallback(MainActivity.VmStatusTimerTask timerTask, String vmId, String requestStatus, boolean showProgress) {
        this.activityRef = timerTask;
        this.vmId = vmId;
        this.requestStatus = requestStatus;
        this.showProgress = showProgress;
    }

    @Override
    public final void onResult(GetUserInfoRequest.GetUserInfoResponse getUserInfoResponse) {
        MainActivity activity = activityRef.activity;
        // The reply's list is stored on the activity and kept in a local variable.
        ArrayList list = activity.vmList = getUserInfoResponse.vmList;
        // LiveData.setValue must be called on the main thread, so this callback is expected to run
        // there.
        activity.vmListViewModel.tileList.setValue(list);
        GetUserInfoRequest.VmInfo vmInfo = activity.findVmInfo(vmId);
        if (vmInfo == null) {
            // A VM missing from the list is only logged, and no further poll is scheduled.
            ReleaseLogger.logError("vmInfo is NULL ");
        } else {
            ReleaseLogger.logInfo("vmId = " + vmId + ", vmInfo.getVmStatus() = " + vmInfo.vmStatus + ", requestStatus = " + requestStatus);
            if ("0".equals(requestStatus)) {
                // The VM's status must not be null, because equals is called on it.
                if (!vmInfo.vmStatus.equals(requestStatus)) {
                    activity.scheduleStatusPoll(vmId, requestStatus, showProgress, 25000);
                } else {
                    AppCompatDialog dialog = activity.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Without showProgress, the method only closes the dialog, and no assignment
                    // starts.
                    if (showProgress) {
                        activity.progressDialog = InfoDialog.showLoading(MainActivity.appContext);
                        activity.manager.assignVm(activity.getApplicationContext(), activity.accountInfo.host, vmId, activity.vmEventCallback);
                    }
                }
            }
            // Polling continues until the VM's status becomes "0", not until it equals "4".
            if ("4".equals(requestStatus) && !vmInfo.vmStatus.equals("0")) {
                activity.scheduleStatusPoll(vmId, requestStatus, showProgress, 25000);
            }
            // Requests "1" and "2" set the status directly, without comparing it to the VM's
            // current status.
            if ("1".equals(requestStatus)) {
                activity.setVmStatus(vmId, "1");
            }
            if ("2".equals(requestStatus)) {
                activity.setVmStatus(vmId, "2");
            }
        }
    }
}

/*
 * Handles the reply to a status request for one VM. Code R00 may record the new status, then
 * schedules the next poll with the same request status and runVd. Any other code puts back the
 * activity's last status and reports the code and description.
 */
package app.account;

import app.cloud.request.VmStatusRequest;
import app.log.ReleaseLogger;
import com.ralbenia.elcloud.MainActivity;

public final class VmStatusChangeCallback implements VmStatusRequest.VmStatusListener {
    public final MainActivity activity;
    public final String requestStatus;
    public final String vmId;
    public final boolean runVd;

    public VmStatusChangeCallback(MainActivity activity, String requestStatus, String vmId, boolean runVd) {
        this.activity = activity;
        this.requestStatus = requestStatus;
        this.vmId = vmId;
        this.runVd = runVd;
    }

    public final void onResult(VmStatusRequest.VmStatusResponse msg) {
        ReleaseLogger.logInfo("vmStatusResponse = " + msg.code);
        if (msg.code.equals("R00")) {
            // requestStatus "1" skips the status update but still reschedules.
            if (!requestStatus.equals("1")) {
                activity.setVmStatus(vmId, msg.status);
            }
            // Only success schedules another poll with 60000, passing runVd through unchanged.
            activity.scheduleStatusPoll(vmId, requestStatus, runVd, 60000);
            return;
        }
        // This path schedules no further poll, unlike the R00 branch.
        activity.setVmStatus(vmId, activity.lastVmStatus);
        activity.handleVmResult(msg.code, msg.desc);
    }
}

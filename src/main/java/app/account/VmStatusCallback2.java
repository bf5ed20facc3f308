package app.account;

import app.cloud.request.VmStatusRequest;
import app.log.ReleaseLogger;
import com.ralbenia.elcloud.MainActivity;

import java.util.Objects;

/**
 * Handles one VM status reply and chains the next poll.
 */
public final class VmStatusCallback2 implements VmStatusRequest.VmStatusListener {
    public final MainActivity activity;
    public final String vmId;
    public final String vmName;
    public final boolean isRetry;

    public VmStatusCallback2(MainActivity activity, String vmId, String vmName, boolean isRetry) {
        this.activity = activity;
        this.vmId = vmId;
        this.vmName = vmName;
        this.isRetry = isRetry;
    }

    public final void onResult(VmStatusRequest.VmStatusResponse msg) {
        MainActivity mainActivity = this.activity;
        String vmId = this.vmId;
        String vmName = this.vmName;
        boolean isRetry = this.isRetry;
        Objects.requireNonNull(mainActivity);
        ReleaseLogger.logInfo("vmStatusResponse = " + msg.code);
        if (msg.code.equals("R00")) {
            // vmId "1" skips the status update but still reschedules.
            if (!vmId.equals("1")) {
                mainActivity.setVmStatus(vmName, msg.status);
            }
            // Only success schedules another poll with 60000, passing isRetry through unchanged.
            mainActivity.scheduleStatusPoll(vmName, vmId, isRetry, 60000);
            return;
        }
        // On failure the VM shows the error status, and no further poll is scheduled from here.
        mainActivity.setVmStatus(vmName, mainActivity.lastVmStatus);
        mainActivity.handleVmResult(msg.code, msg.desc);
    }
}

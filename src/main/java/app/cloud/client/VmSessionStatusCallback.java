package app.cloud.client;

import app.cloud.request.GetVMSessionRequest;
import com.ralbenia.elcloud.MainActivity;

/** The VM's session reply on connect: R00 goes on to assign the VM, other codes are shown. */
public final class VmSessionStatusCallback implements GetVMSessionRequest.GetVMSessionCallback {
    public final MainActivity activity;

    public VmSessionStatusCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(GetVMSessionRequest.GetVMSessionResponse response) {
        if (response.code.equals("R00")) {
            activity.manager.assignVm(activity, activity.accountInfo.host, response.vmId, activity.vmEventCallback);
            return;
        }
        activity.handleVmResult(response.code, response.desc);
    }
}

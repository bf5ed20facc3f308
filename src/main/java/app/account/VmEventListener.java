/*
 * A callback for a VM session lookup. On code R00 it asks the main activity's manager to assign
 * the returned VM to the account's host and passes the activity's vmEventCallback for the result.
 * Other codes are ignored.
 */
package app.account;

import app.cloud.request.GetVMSessionRequest;
import com.ralbenia.elcloud.MainActivity;

public final class VmEventListener implements GetVMSessionRequest.GetVMSessionCallback {
    public final MainReconnectListener presenter;

    public VmEventListener(MainReconnectListener mainVmPresenter) {
        this.presenter = mainVmPresenter;
    }

    @Override
    public final void onResult(GetVMSessionRequest.GetVMSessionResponse getVMSessionResponse) {
        MainReconnectListener listener = this.presenter;
        if (getVMSessionResponse.code.equals("R00")) {
            // The activity is reached through the presenter held by this listener.
            MainActivity activity = listener.activity;
            activity.manager.assignVm(activity, activity.accountInfo.host, getVMSessionResponse.vmId, activity.vmEventCallback);
        }
    }
}

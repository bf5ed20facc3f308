/*
 * Dialog handler that retries fetching a VM session. It closes the dialog, stores a new loading
 * dialog on the activity and requests the session for the account host and the earlier response's
 * VM id. VmEventListener wraps this listener to receive the outcome.
 */
package app.account;

import android.content.DialogInterface;

import app.cloud.request.GetVMSessionRequest;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.MainActivity;

public class MainReconnectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final GetVMSessionRequest.GetVMSessionResponse info;

    public MainReconnectListener(MainActivity instance, GetVMSessionRequest.GetVMSessionResponse response) {
        this.activity = instance;
        this.info = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog = InfoDialog.showLoading(MainActivity.appContext);
        activity.manager.getVmSession(activity, activity.accountInfo.host, info.vmId, new VmEventListener(this));
    }
}

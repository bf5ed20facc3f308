/*
 * Handles the login result on the server selection screen. On "R00" it starts MainActivity with
 * the adapter's selected server id, the response's user id and the controller connection's control
 * type, then finishes this activity. Codes E00, E03 and E08 show a wrong id or password dialog
 * whose button goes to OpenLoginListener. Any other code goes to connectVm.
 */
package app.account;

import android.content.Intent;

import app.cloud.request.RequestAuth;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.as.data.R;

public final class ServerSelectLoginCallback implements RequestAuth.AuthCallback {
    public final ServerSelectActivity activity;

    public ServerSelectLoginCallback(ServerSelectActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onResult(RequestAuth.ClientAuthResponse response) {
        ServerSelectActivity activity = this.activity;

        // LOGIN SUCCESS
        if (response.code.equals("R00")) {
            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            intent.putExtra("selectedServerDBID", activity.serverListHelper.selectedServerId);
            // Unlike the other login callbacks, the user id comes from the response, not from the
            // stored connection.
            intent.putExtra("selectedUserId", response.userId);
            intent.putExtra("selectedServerType", activity.connectionController.connection.controlType);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            // CHECK FAILED
            if (response.code.equals("E00") || response.code.equals("E03") || response.code.equals("E08")) {
                InfoDialog.showConfirm(
                        activity,
                        activity.getString(R.string.alert_dialog_info_title),
                        activity
                                .getString(R.string.wrong_id_or_password),
                        new OpenLoginListener(activity),
                        false);
            }
            // HANDLE OTHER FAILED
            else {
                activity.connectionController.connectVm(response.code, response.desc);
            }
        }
        InfoDialog.showLoading(activity).dismiss();
    }
}

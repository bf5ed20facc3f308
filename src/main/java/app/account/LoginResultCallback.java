/*
 * Finishes a login attempt from the login screen. On "R00" it copies the entered id, password and
 * pending save-id and auto-login flags into the login manager's connection, queues a database
 * update and opens MainActivity with that connection's id, host and control type. Otherwise
 * connectVm gets the code and description. Either way the loading dialog is closed and cleared.
 */
package app.account;

import android.content.Intent;

import app.cloud.request.RequestAuth;
import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;
import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.LoginActivity;
import com.ralbenia.elcloud.MainActivity;

public final class LoginResultCallback implements RequestAuth.AuthCallback {
    public final LoginActivity activity;

    public LoginResultCallback(LoginActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onResult(RequestAuth.ClientAuthResponse response) {
        LoginActivity activity = this.activity;

        if (response.code.equals("R00")) {
            // This is the same object the login manager holds, so the changes below are visible to
            // it at once, before the queued save runs.
            ConnectionBean settings = activity.loginManager.connection;
            settings.host = activity.userIdInput.getText().toString();
            settings.user = activity.userPwInput.getText().toString();
            settings.secure = activity.saveIdPending;
            settings.autoConnect = activity.autoLoginPending;
            ConnectionRepository repository = activity.viewModel.repository;
            // The save runs on the repository's executor, while the intent below is filled from
            // the already-updated in-memory object.
            ConnectionRepository.executor.execute(new ConnectionUpdateTask(repository, settings));
            Intent intent = new Intent(activity.getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("selectedServerDBID", settings.id);
            intent.putExtra("selectedUserId", settings.host);
            intent.putExtra("selectedServerType", settings.controlType);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            activity.loginManager.connectVm(response.code, response.desc);
        }

        // Clearing the field after dismissing means a later result finds null and does not dismiss
        // again.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }
}

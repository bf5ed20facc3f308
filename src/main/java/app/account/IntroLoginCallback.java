/*
 * Handles the login result on the intro screen. For code "R00" it opens MainActivity with the
 * current connection's id, host and control type as extras, then closes the intro. Any other code
 * is passed with its description to the connection controller's connectVm.
 */
package app.account;

import android.content.Intent;

import app.cloud.request.RequestAuth;
import com.ralbenia.elcloud.IntroActivity;
import com.ralbenia.elcloud.MainActivity;

public final class IntroLoginCallback implements RequestAuth.AuthCallback {
    public final IntroActivity activity;

    public IntroLoginCallback(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onResult(RequestAuth.ClientAuthResponse response) {
        IntroActivity activity = this.activity;
        if (response.code.equals("R00")) {
            Intent intent = new Intent(activity.getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("selectedServerDBID", activity.connectionController.connection.id);
            // The selectedUserId extra carries the connection's host field.
            intent.putExtra("selectedUserId", activity.connectionController.connection.host);
            intent.putExtra("selectedServerType", activity.connectionController.connection.controlType);
            activity.startActivity(intent);
            activity.finish();
            // Zero enter and exit animations make the switch to MainActivity instant.
            activity.overridePendingTransition(0, 0);
        } else {
            activity.connectionController.connectVm(response.code, response.desc);
        }
    }
}

/*
 * Handles the auth reply for TestTypeActivity. Response code "R00" opens MainActivity for the
 * current connection without a transition animation and leaves TestTypeActivity running. Any other
 * code is passed, with its description, to connectVm.
 */
package app.account;

import android.content.Intent;

import app.cloud.request.RequestAuth;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.TestTypeActivity;

import java.util.Objects;

public final class TestTypeLoginCallback implements RequestAuth.AuthCallback {
    public final TestTypeActivity activity;

    public TestTypeLoginCallback(TestTypeActivity activity) {
        this.activity = activity;
    }

    @Override // app.cloud.request.RequestAuth.AuthCallback
    public final void onResult(RequestAuth.ClientAuthResponse response) {
        TestTypeActivity testTypeActivity = this.activity;
        Objects.requireNonNull(testTypeActivity);
        if (response.code.equals("R00")) {
            Intent i = new Intent(testTypeActivity.getApplicationContext(), MainActivity.class);
            // The connection's database id travels under "selectedServerDBID", the same key
            // ServerListAdapter uses.
            i.putExtra("selectedServerDBID", testTypeActivity.connectionController.connection.id);
            testTypeActivity.startActivity(i);
            testTypeActivity.overridePendingTransition(0, 0);
            return;
        }
        testTypeActivity.connectionController.connectVm(response.code, response.desc);
    }
}

/*
 * A dialog button handler that closes the dialog and replaces the server-selection screen with the
 * login screen. It passes the selected server's id under the extra key selectedServerDBID.
 */
package app.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralbenia.elcloud.LoginActivity;
import com.ralbenia.elcloud.ServerSelectActivity;

public final class OpenLoginListener implements DialogInterface.OnClickListener {
    public final ServerSelectActivity activity;

    public OpenLoginListener(ServerSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.putExtra("selectedServerDBID", activity.serverListHelper.selectedServerId);
        activity.startActivity(intent);
        activity.finish();
        // Called after finish so that the closing screen plays no transition animation.
        activity.overridePendingTransition(0, 0);
    }
}

/*
 * A dialog button handler that closes the server-selection screen without a transition animation
 * and then dismisses the dialog.
 */
package app.account;

import android.content.DialogInterface;

import com.ralbenia.elcloud.ServerSelectActivity;

public final class ServerSelectFinishListener implements DialogInterface.OnClickListener {
    public final ServerSelectActivity activity;

    public ServerSelectFinishListener(ServerSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
        dialog.dismiss();
    }
}

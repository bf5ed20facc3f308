/*
 * Dialog click handler that starts the reconnect UI. It dismisses the clicked dialog first, then
 * posts a ProgressDialogRunnable to the UI thread, so the progress spinner replaces the dialog.
 */
package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

public final class ReconnectDialogListener implements DialogInterface.OnClickListener {
    public final SessionActivity activity;

    public ReconnectDialogListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SessionActivity sessionActivity = this.activity;
        dialogInterface.dismiss();
        ReleaseLogger.logInfo("");
        sessionActivity.runOnUiThread(new ProgressDialogRunnable(sessionActivity));
    }
}

package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final SessionActivity activity;

    public ProgressCancelListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        SessionActivity sessionActivity = this.activity;
        ReleaseLogger.logDebug("[SessionView] progressDlg canceled event");
        // Cancelling the progress dialog does not disconnect by itself; it asks first, with yes
        // going to DisconnectFinishListener and no to DismissAlertListener.
        ConfirmDialog.showConfirmDialog(sessionActivity, sessionActivity.getString(R.string.alert_dialog_info_title), sessionActivity.getString(R.string.alert_dialog_disconnect_msg), true, new DisconnectFinishListener(sessionActivity), DismissAlertListener.INSTANCE);
    }
}

/*
 * Dialog button handler that tears the session down. It refreshes the display only when a session
 * view exists, runs the activity's disconnectSession(0), then disconnects the static LibFreeRDP
 * instance and dismisses the dialog. Which button was pressed is ignored.
 */
package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class DisconnectConfirmListener implements DialogInterface.OnClickListener {
    public final SessionActivity activity;

    public DisconnectConfirmListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SessionActivity sessionActivity = this.activity;
        if (sessionActivity.sessionView != null) {
            sessionActivity.refreshDisplay();
        }
        sessionActivity.disconnectSession(0);
        LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
        dialogInterface.dismiss();
    }
}

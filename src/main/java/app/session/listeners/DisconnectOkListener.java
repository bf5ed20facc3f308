/*
 * Dialog click handler with the same teardown order as DisconnectConfirmListener: refresh the
 * display if a session view exists, run disconnectSession(0), disconnect the static LibFreeRDP
 * instance, then dismiss the dialog. The value of which is not used.
 */
package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class DisconnectOkListener implements DialogInterface.OnClickListener {
    public final SessionActivity activity;

    public DisconnectOkListener(SessionActivity sessionActivity) {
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

/*
 * On a dialog click, tears down the session. It calls disconnectSession(0) on the activity, sets
 * the active flag, disconnects the native instance through LibFreeRDP, then finishes the activity
 * and dismisses the dialog.
 */
package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class DisconnectFinishListener implements DialogInterface.OnClickListener {

    public final SessionActivity activity;

    public DisconnectFinishListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.disconnectSession(0);
        activity.active = true;
        // This reads the static session state, so that state must still be set when the click
        // arrives.
        LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
        activity.finish();
        dialog.dismiss();
    }

}

/*
 * Dialog handler that ends a remote session from the main screen, choosing how by the account's
 * control type. For type 1 it posts PostEventRunnable and then calls both disconnectSession(0) and
 * LibFreeRDP.disconnect. Other types post DisconnectEventRunnable and call only one of the two,
 * chosen by a flag bit. The dialog is closed last.
 */
package app.account;

import android.content.DialogInterface;

import app.log.SessionOptions;
import app.session.listeners.DisconnectEventRunnable;
import app.session.listeners.PostEventRunnable;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class SessionConnectListener implements DialogInterface.OnClickListener {
    public final MainActivity.SessionCallback holder;

    public final SessionOptions sessionHandle;

    public final String connectionName;

    public SessionConnectListener(MainActivity.SessionCallback instance, SessionOptions session, String name) {
        this.holder = instance;
        this.sessionHandle = session;
        this.connectionName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.SessionCallback instance = this.holder;
        SessionOptions session = this.sessionHandle;
        String uid = this.connectionName;

        if (instance.activity.accountInfo.controlType == 1) {
            // The stored session options must be a SessionActivity.ConnectionHandler, or this cast
            // throws ClassCastException.
            SessionActivity.ConnectionHandler listener = (SessionActivity.ConnectionHandler) session;
            // Dialog clicks arrive on the UI thread, where runOnUiThread runs the task at once, so
            // the event runs before the disconnect calls.
            listener.activity.runOnUiThread(new PostEventRunnable(listener, uid));
            SessionActivity activity = listener.activity;
            activity.disconnectSession(0);
            LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
        } else {
            SessionActivity.ConnectionHandler listener = (SessionActivity.ConnectionHandler) session;
            listener.activity.runOnUiThread(new DisconnectEventRunnable(listener));
            SessionActivity activity = listener.activity;
            // Bit 2 of TP_FALG selects the path. If set, as in 2, 3 or 6, only
            // disconnectSession(0) runs; if clear, as in 1 or 4, only LibFreeRDP.disconnect runs.
            boolean useTpd = (activity.tpdManager.channelInfo.TP_FALG & 2) == 2;
            if (useTpd) {
                activity.disconnectSession(0);
            } else {
                LibFreeRDP.disconnect(SessionActivity.sessionState.instance);
            }
        }
        dialog.dismiss();
    }
}

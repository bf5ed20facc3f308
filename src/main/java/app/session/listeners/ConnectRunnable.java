/*
 * Starts an RDP connection for the static session state. run passes the activity and the session
 * instance to LibFreeRDP.setConnectionInfo, and calls connect only when that call returns true, so
 * a failed setup never tries to connect.
 */
package app.session.listeners;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class ConnectRunnable implements Runnable {
    public final SessionActivity activity;

    public ConnectRunnable(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity sessionActivity = this.activity;
        if (LibFreeRDP.setConnectionInfo(sessionActivity, SessionActivity.sessionState.instance, SessionActivity.sessionState)) {
            LibFreeRDP.connect(SessionActivity.sessionState.instance);
        }
    }
}

package app.session.listeners;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.session.SessionState;

/**
 * Hands the session settings to the RDP library and connects if they were accepted.
 */
public final class ReconnectTask implements Runnable {

    public final SessionActivity activity;

    public ReconnectTask(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SessionState sessionState = SessionActivity.sessionState;
        // Connects only if the library accepted these settings; a rejected configuration returns
        // without connecting. The static session state must be set beforehand.
        if (LibFreeRDP.setConnectionInfo(activity, sessionState.instance, sessionState)) {
            LibFreeRDP.connect(SessionActivity.sessionState.instance);
        }
    }
}

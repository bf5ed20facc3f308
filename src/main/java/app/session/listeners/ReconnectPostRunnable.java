/*
 * Runnable that posts ProgressDialogRunnable to the activity's UI thread, so the reconnect spinner
 * is built there even when this runs on another thread.
 */
package app.session.listeners;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.session.SessionState;

public final class ReconnectPostRunnable implements Runnable {
    public final SessionActivity activity;

    public ReconnectPostRunnable(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity sessionActivity = this.activity;
        SessionState sessionState = SessionActivity.sessionState;
        ReleaseLogger.logInfo("");
        sessionActivity.runOnUiThread(new ProgressDialogRunnable(sessionActivity));
    }
}

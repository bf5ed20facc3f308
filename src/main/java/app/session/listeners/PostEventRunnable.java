/*
 * Reports a start-disconnect UI event through the activity's eventSender, reached by way of the
 * stored ConnectionHandler. It passes the stored message string where DisconnectEventRunnable
 * passes the vmId, along with the activity's connectionListener, and ignores the result.
 */
package app.session.listeners;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.VmSessionManager;

public final class PostEventRunnable implements Runnable {
    public final SessionActivity.ConnectionHandler eventSource;
    public final String message;

    public PostEventRunnable(SessionActivity.ConnectionHandler handler, String message) {
        this.eventSource = handler;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity.ConnectionHandler handler = this.eventSource;
        String message = this.message;
        SessionActivity sessionActivity = handler.activity;
        VmSessionManager.Listener listener = sessionActivity.eventSender;
        ((MainActivity.SessionCallback) listener).onUiEvent(sessionActivity, message, VmSessionManager.UiEvent.UI_EVENT_START_DISCONNECT, sessionActivity.connectionListener);
    }
}

/*
 * Runnable that reports a start-disconnect UI event for the activity's vmId, reaching the activity
 * through the stored ConnectionHandler. The event goes to the activity's eventSender cast to
 * MainActivity.SessionCallback, together with the activity's connectionListener, and the boolean
 * result is ignored.
 */
package app.session.listeners;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.VmSessionManager;

public final class DisconnectEventRunnable implements Runnable {
    public final SessionActivity.ConnectionHandler eventSource;

    public DisconnectEventRunnable(SessionActivity.ConnectionHandler handler) {
        this.eventSource = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity.ConnectionHandler handler = this.eventSource;
        SessionActivity sessionActivity = handler.activity;
        VmSessionManager.Listener listener = sessionActivity.eventSender;
        String vmId = sessionActivity.vmId;
        ((MainActivity.SessionCallback) listener).onUiEvent(sessionActivity, vmId, VmSessionManager.UiEvent.UI_EVENT_START_DISCONNECT, sessionActivity.connectionListener);
    }
}

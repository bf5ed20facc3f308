package app.session.listeners;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.VmSessionManager;

/**
 * Reports a start-disconnect UI event and, when no handler takes it, shows a disconnect progress
 * dialog. The event goes to eventSender, cast to MainActivity.SessionCallback, with the vmId.
 */
public final class DisconnectRunnable implements Runnable {
    public final SessionActivity activity;

    public DisconnectRunnable(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity sessionActivity = this.activity;
        VmSessionManager.Listener listener = sessionActivity.eventSender;
        String vmId = sessionActivity.vmId;
        // A true result means the callback has handled the disconnect, so no progress dialog is
        // shown.
        if (((MainActivity.SessionCallback) listener).onUiEvent(sessionActivity, vmId, VmSessionManager.UiEvent.UI_EVENT_START_DISCONNECT, sessionActivity.connectionListener)) {
            return;
        }
        SessionActivity sessionActivity2 = this.activity;
        // The progress dialog is given the disconnect menu title, the disconnect content text and
        // a null third argument.
        sessionActivity2.showProgressDialog(sessionActivity2.getString(R.string.mnu_disconnect), this.activity.getString(R.string.alert_dialog_disconnect_content), null);
    }
}

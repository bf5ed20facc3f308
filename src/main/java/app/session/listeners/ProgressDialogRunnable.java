/*
 * Shows a cancelable, spinner-only progress dialog while the session reconnects. run stops at once
 * if the activity is finishing or if the UI callback handles the auto-reconnecting event.
 * Otherwise it builds a ConfirmDialog from the cdialog_progress layout, routes cancellation to
 * DisconnectCancelListener, shows the dialog and stores it in the activity's progressDialog.
 */
package app.session.listeners;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.log.VmSessionManager;

public final class ProgressDialogRunnable implements Runnable {
    public final SessionActivity activity;

    public ProgressDialogRunnable(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity sessionActivity = this.activity;
        ReleaseLogger.logInfo("isFinishing() = " + sessionActivity.isFinishing());
        // A finishing activity gets no new dialog, so nothing is shown over an activity that is
        // closing.
        if (sessionActivity.isFinishing()) {
            return;
        }
        VmSessionManager.Listener listener = sessionActivity.eventSender;
        String vmId = sessionActivity.vmId;
        // A true result means the callback handled the reconnect event itself, so the built-in
        // spinner is not shown.
        if (((MainActivity.SessionCallback) listener).onUiEvent(sessionActivity, vmId, VmSessionManager.UiEvent.UI_EVENT_AUTO_RECONNECTING, sessionActivity.connectionListener)) {
            return;
        }
        SessionActivity sessionActivity2 = this.activity;
        DisconnectCancelListener disconnectCancelListener = new DisconnectCancelListener(sessionActivity2);
        int defaultFlag = ConfirmDialog.DEFAULT_FLAG;
        LayoutInflater layoutInflater = (LayoutInflater) sessionActivity2.getSystemService("layout_inflater");
        ConfirmDialog confirmDialog = new ConfirmDialog(sessionActivity2, R.style.Dialog);
        View inflate = layoutInflater.inflate(R.layout.cdialog_progress, (ViewGroup) null);
        // only the spinner is shown: title, message and divider are hidden on a transparent background
        inflate.findViewById(R.id.title_ll).setVisibility(View.GONE);
        // Alpha 0 makes the root view's background fully transparent, so only the spinner is
        // visible.
        inflate.setBackgroundColor(Color.argb(0, 0, 0, 0));
        inflate.findViewById(R.id.tv_message).setVisibility(View.GONE);
        inflate.findViewById(R.id.divider).setVisibility(View.GONE);
        // addContentView is used here, not setContentView, and the view is sized to wrap its
        // content.
        confirmDialog.addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Cancelling the spinner, for example with back, goes to DisconnectCancelListener.
        confirmDialog.setOnCancelListener(disconnectCancelListener);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        // The dialog is stored only after show(), so the activity can dismiss it later.
        sessionActivity2.progressDialog = confirmDialog;
    }
}

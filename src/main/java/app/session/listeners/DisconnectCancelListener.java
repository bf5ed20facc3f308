/*
 * When a dialog is cancelled, shows an info confirmation about disconnecting on the same activity,
 * passing a DisconnectOkListener and a ReconnectDialogListener as its two handlers.
 */
package app.session.listeners;

import android.content.DialogInterface;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class DisconnectCancelListener implements DialogInterface.OnCancelListener {

    public final SessionActivity activity;

    public DisconnectCancelListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ConfirmDialog.showConfirmDialog(activity, activity.getString(R.string.alert_dialog_info_title),
                activity.getString(R.string.alert_dialog_disconnect_msg), true,
                new DisconnectOkListener(activity),
                new ReconnectDialogListener(activity));
    }

}

/*
 * Stops any countdown held by a ConfirmDialog when it is dismissed. The timer is cancelled and
 * then cleared, and the null check means a second dismissal, or a dialog that never had a timer,
 * does nothing.
 */
package app.session.listeners;

import android.content.DialogInterface;
import android.os.CountDownTimer;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ConfirmDialog dialog;

    public DialogDismissListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        CountDownTimer countDownTimer = this.dialog.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.dialog.timer = null;
        }
    }
}

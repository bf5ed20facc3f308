/*
 * Forwards a click on the negative button of a ConfirmDialog to a DialogInterface.OnClickListener.
 * It logs the clicked view, then calls the listener with the dialog itself as the DialogInterface
 * and BUTTON_NEGATIVE as which, so a single listener can serve both buttons.
 */
package app.session.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.log.ViewLogger;

public final class NegativeButtonListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final DialogInterface.OnClickListener listener;

    public NegativeButtonListener(ConfirmDialog confirmDialog, DialogInterface.OnClickListener onClickListener) {
        this.dialog = confirmDialog;
        this.listener = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConfirmDialog confirmDialog = this.dialog;
        DialogInterface.OnClickListener onClickListener = this.listener;
        ViewLogger.logClick(view);
        // The dialog is not dismissed here, so the listener must close it if needed.
        onClickListener.onClick(confirmDialog, DialogInterface.BUTTON_NEGATIVE);
    }
}

/*
 * Adapts a click on the single button of the notice layout built by InfoDialog.configure into a
 * DialogInterface callback, passing the dialog and BUTTON_NEUTRAL.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogNoticeAction implements View.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final InfoDialog dialog;

    @Override
    public final void onClick(View view) {
        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

    public DialogNoticeAction(InfoDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }
}

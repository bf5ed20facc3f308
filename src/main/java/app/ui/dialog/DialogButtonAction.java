/*
 * Adapts a view click into a DialogInterface click, passing the listener the owning InfoDialog and
 * always BUTTON_NEUTRAL. showInfo attaches it to the primary button.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonAction implements View.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final InfoDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

    public DialogButtonAction(InfoDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }
}

/*
 * Adapts a click on the optional second button of showInfo into a DialogInterface callback. It
 * also reports BUTTON_NEUTRAL, so the which argument cannot tell it apart from the primary button.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogOtherButtonAction implements View.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final InfoDialog dialog;

    @Override
    public final void onClick(View view) {
        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

    public DialogOtherButtonAction(InfoDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }
}

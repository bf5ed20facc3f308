/*
 * A click handler that only dismisses the clicked dialog; the shared INSTANCE can be reused
 * because the class holds no state.
 */
package app.session.listeners;

import android.content.DialogInterface;

public final class DismissAlertListener implements DialogInterface.OnClickListener {

    public static final DismissAlertListener INSTANCE = new DismissAlertListener();

    public DismissAlertListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

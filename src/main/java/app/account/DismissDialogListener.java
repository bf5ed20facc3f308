/*
 * Stateless dialog button handler that only dismisses the dialog; its single static instance can
 * be reused for any button.
 */
package app.account;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing, just dismiss
        dialog.dismiss();
    }
}

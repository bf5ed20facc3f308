/*
 * Stateless dialog button handler for the server selection screen that only dismisses the dialog;
 * its one static instance is shared.
 */
package app.account;

import android.content.DialogInterface;

public final class ServerSelectDismissListener implements DialogInterface.OnClickListener {
    public static final ServerSelectDismissListener instance = new ServerSelectDismissListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

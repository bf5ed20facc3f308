/*
 * Shows the permission-needed message on MainActivity and attaches PermissionDismissListener, so
 * closing the message hands control to that listener. Being a Runnable, it can be posted to run
 * later.
 */
package app.account;

import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

public final class PermissionDialogRunnable implements Runnable {
    public final MainActivity activity;

    public PermissionDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String string = mainActivity.getString(R.string.need_to_allow_permissions);
        InfoDialog.showMessage(mainActivity, mainActivity.getString(R.string.alert_dialog_info_title), string, false)
                .setOnDismissListener(new PermissionDismissListener(mainActivity));
    }
}

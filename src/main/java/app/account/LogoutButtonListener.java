/*
 * Asks for confirmation with a yes/no dialog when the logout button is clicked, and hands the
 * "yes" answer to LogoutDialogListener.
 */
package app.account;

import android.view.View;

import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

public final class LogoutButtonListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public LogoutButtonListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The fragment is read at click time, so it must still be attached to a context when the
        // button is tapped, because getString and getContext depend on it.
        UserInfoFragment uif = this.fragment;
        // "No" uses NoopDismissListener; "yes" runs the logout in LogoutDialogListener.
        InfoDialog.showInfo(uif.getContext(),
                uif.getString(R.string.alert_dialog_info_title),
                uif.getString(R.string.popup_logout),
                uif.getString(R.string.no),
                NoopDismissListener.INSTANCE,
                uif.getString(R.string.yes),
                new LogoutDialogListener(uif),
                false);
    }
}

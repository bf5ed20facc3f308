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
        UserInfoFragment uif = this.fragment;
        // "No" uses NoopClickListener; "yes" runs the logout in LogoutDialogListener.
        InfoDialog.showInfo(uif.getContext(),
                uif.y(R.string.alert_dialog_info_title),
                uif.y(R.string.popup_logout),
                uif.y(R.string.no),
                NoopClickListener.INSTANCE,
                uif.y(R.string.yes),
                new LogoutDialogListener(uif),
                false);
    }
}

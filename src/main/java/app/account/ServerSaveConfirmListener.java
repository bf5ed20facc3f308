/*
 * Confirm-button handler for the password change. It closes the dialog, shows a loading dialog
 * stored on the fragment and asks the session manager to change the password for the fragment's
 * host. PasswordChangeCallback receives the result along with the newPassword value.
 */
package app.account;

import android.content.DialogInterface;

import app.log.VmSessionManager;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.UserInfoFragment;

public final class ServerSaveConfirmListener implements DialogInterface.OnClickListener {
    public final UserInfoFragment fragment;

    public final String oldPassword;

    public final String newPassword;

    public ServerSaveConfirmListener(UserInfoFragment instance, String oldPw, String newPw) {
        fragment = instance;
        oldPassword = oldPw;
        newPassword = newPw;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInfoFragment fragment = this.fragment;
        String oldPw = this.oldPassword;
        String newPw = this.newPassword;
        dialog.dismiss();
        fragment.progressDialog = InfoDialog.showLoading(fragment.requireActivity());
        // The values go in as host, oldPassword, newPassword, in the order they were passed to
        // this listener's constructor.
        VmSessionManager.INSTANCE.changePassword(fragment.requireActivity(),
                fragment.userInfo.host,
                oldPw,
                newPw,
                new PasswordChangeCallback(fragment, newPw));
        // Dismissing a dialog that is already dismissed does nothing, so this second call has no
        // further effect.
        dialog.dismiss();
    }
}

/*
 * Validates a password change entered in the account fragment and, if it passes, asks whether to
 * change it now. The session for the fragment's host supplies the policy's level and length
 * limits, and PasswordPolicy.validatePassword checks the three fields. A result of 1 opens a
 * two-button dialog leading to CancelPasswordDialogListener or ServerSaveConfirmListener. Any
 * other result is turned into a message by the same policy's getErrorMessage.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import app.log.VmSessionManager;
import app.session.SessionInfo;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public final TextView oldPasswordField;

    public final TextView newPasswordField;

    public final TextView confirmField;

    /**
     * The second argument is stored as newPasswordField and the third as confirmField, whatever
     * the parameter names say; onClick relies on that assignment.
     */
    public ChangePasswordClickListener(UserInfoFragment instance, TextView oldPassword, TextView confirmPassword, TextView newPassword) {
        this.fragment = instance;
        this.oldPasswordField = oldPassword;
        this.newPasswordField = confirmPassword;
        this.confirmField = newPassword;
    }

    @Override
    public void onClick(View view) {
        UserInfoFragment instance = this.fragment;
        TextView oldPwConfirm = this.oldPasswordField;
        TextView newPwConfirm = this.newPasswordField;
        TextView newPw = this.confirmField;

        SessionInfo session = VmSessionManager.INSTANCE.getSession(instance.userInfo.host);
        // With no session for the host, a click does nothing at all: no check and no message.
        if (session != null) {
            PasswordPolicy configuredPolicy = new PasswordPolicy();
            // The session limits are strings; Integer.parseInt throws NumberFormatException if any
            // of them is not a plain integer.
            configuredPolicy.level = Integer.parseInt(session.passwordLimit);
            configuredPolicy.minLength = Integer.parseInt(session.passwordMin);
            configuredPolicy.maxLength = Integer.parseInt(session.passwordMax);

            String oldPw = oldPwConfirm.getText().toString().trim();
            String password = newPwConfirm.getText().toString().trim();

            // The texts go in as uid = newPasswordField, currentPw = oldPasswordField and newPw =
            // confirmField, all trimmed, matching validatePassword's parameter order.
            int validationResult = configuredPolicy.validatePassword(instance.userInfo,
                    newPwConfirm.getText().toString().trim(),
                    oldPw,
                    newPw.getText().toString().trim());

            // Only 1 means every check passed; the other codes come from
            // PasswordPolicy.validatePassword.
            if (validationResult == 1) {
                // "Later" hides the change layouts. "Now" hands the trimmed newPasswordField text
                // and then the oldPasswordField text, in that order, to ServerSaveConfirmListener.
                InfoDialog.showInfo(
                        instance.getContext(),
                        instance.getString(R.string.change_info),
                        instance.getString(R.string.change_password),
                        instance.getString(R.string.later),
                        new CancelPasswordDialogListener(instance),
                        instance.getString(R.string.now_change),
                        new ServerSaveConfirmListener(instance, password, oldPw),
                        false);
            } else {
                InfoDialog.showMessage(instance.requireActivity(),
                        instance.requireActivity().getString(R.string.alert_dialog_info_title),
                        configuredPolicy.getErrorMessage(instance.requireActivity(), validationResult),
                        true);
            }
        }
    }
}

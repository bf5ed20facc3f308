/*
 * Reads the three password fields of the forced change-password dialog and has the policy check
 * them against the server row. Any result other than 1 shows the policy's matching message in an
 * info dialog and stops there. A result of 1 sends the change through VmSessionManager, with an
 * AccountSaveCallback holding the policy, server, new password and repository to handle the reply.
 */
package app.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.log.VmSessionManager;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.as.data.R;

/**
 * "Change now" in the forced change-password dialog: checks the entries and sends the change;
 * AccountSaveCallback stores the new password and closes the dialog.
 */
public final class ChangePasswordSubmitListener implements View.OnClickListener {
    public final PasswordPolicy policy;
    public final ConnectionBean server;
    public final Activity activity;
    public final String userId;
    public final ConnectionViewModel repository;

    public ChangePasswordSubmitListener(PasswordPolicy policy, ConnectionBean server, Activity activity, String userId, ConnectionViewModel repository) {
        this.policy = policy;
        this.server = server;
        this.activity = activity;
        this.userId = userId;
        this.repository = repository;
    }

    @Override
    public void onClick(View view) {
        // Each value is trimmed, so leading or trailing spaces are dropped before both the check
        // and the send. The dialog must contain these ids, or the cast and getText call throw.
        String nowPw = ((TextView) policy.dialog.findViewById(R.id.now_pw)).getText().toString().trim();
        String newPw = ((TextView) policy.dialog.findViewById(R.id.new_pw)).getText().toString().trim();
        String confirmPw = ((TextView) policy.dialog.findViewById(R.id.confirm_new_pw)).getText().toString().trim();
        int result = policy.validatePassword(server, nowPw, newPw, confirmPw);
        if (result != 1) {
            InfoDialog.showMessage(activity, activity.getString(R.string.alert_dialog_info_title), policy.getErrorMessage(activity, result), true);
            return;
        }
        // Only the trimmed current and new passwords are sent; the confirmation is used only by
        // the check.
        VmSessionManager.INSTANCE.changePassword(activity, userId, nowPw, newPw, new AccountSaveCallback(policy, server, newPw, repository));
    }
}

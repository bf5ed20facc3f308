package app.account;

import android.view.View;

/** "Later" in the forced change-password dialog: closes it. */
public final class ChangePasswordCancelListener implements View.OnClickListener {
    public final PasswordPolicy policy;

    public ChangePasswordCancelListener(PasswordPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void onClick(View view) {
        policy.dialog.dismiss();
    }
}

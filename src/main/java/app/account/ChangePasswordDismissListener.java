/*
 * Logs a fixed debug line each time the forced change-password dialog is dismissed, however it was
 * closed. It never reads the policy or the dialog argument, so the message carries no state.
 */
package app.account;

import android.content.DialogInterface;

import app.log.ReleaseLogger;

/** Notes that the forced change-password dialog was closed. */
public final class ChangePasswordDismissListener implements DialogInterface.OnDismissListener {
    public final PasswordPolicy policy;

    public ChangePasswordDismissListener(PasswordPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReleaseLogger.logDebug("change password dialog closed");
    }
}

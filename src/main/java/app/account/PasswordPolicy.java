/*
 * Holds password rules (minimum and maximum length and a level) and turns check results and login
 * codes into messages. validatePassword returns an int code, 1 for success, which getErrorMessage
 * maps to a string. showLoginError picks a message for a login response code.
 * showChangePasswordDialog builds a non-cancelable ConfirmDialog whose button and dismiss
 * listeners receive this object, and keeps it in dialog, which AccountSaveCallback later
 * dismisses.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.session.listeners.ConfirmDialog;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.as.data.R;

public class PasswordPolicy {
    /**
     * Defaults apply only when callers leave them; ChangePasswordClickListener overwrites all
     * three from the session.
     */
    public int minLength = 6;
    public int maxLength = 20;
    public int level = 1;

    /**
     * Set by showChangePasswordDialog and null until it has been called.
     */
    public ConfirmDialog dialog;

    /**
     * Checks run in this order, and the first failing one decides. It returns 5 for any empty
     * argument, 11 if uid equals currentPw and 10 for a currentPw length outside
     * minLength..maxLength. It returns 4 if a non-empty server.user differs from uid and 6 if
     * newPw differs from currentPw. It returns 9, 8 or 7 if the rule for level 3, level 2 or any
     * other level fails, and 1 otherwise.
     */
    public int validatePassword(ConnectionBean server, String uid, String currentPw, String newPw) {
        int pwLen = 0;
        int upAlpha = 0;
        int lowAlpha = 0;
        int num = 0;
        int special = 0;
        int minlength = 0;
        int maxlength = 0;
        String regStr;
        String remaining;

        // check parameters
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(currentPw) || TextUtils.isEmpty(newPw)) {
            return 5;
        }

        // Checked before the length, so equal strings get 11 even when their length is out of
        // range.
        if (uid.equals(currentPw)) {
            return 11;
        }

        // server must be non-null, since its field is read here.
        String savedPassword = server.user;

        // total length
        pwLen = currentPw.length();

        // lowercase alphabet
        regStr = "[a-z]";
        // Each count is the length left after stripping a class from the previous remainder, not
        // the number of matches. For "Abc12!", stripping a-z leaves "A12!" (lowAlpha 4), then A-Z
        // leaves "12!" (upAlpha 3), digits leave "!" (num 1), and the listed ASCII set leaves ""
        // (special 0).
        remaining = currentPw.replaceAll(regStr, "");
        lowAlpha = remaining.length();

        // uppercase alphabet
        regStr = "[A-Z]";
        remaining = remaining.replaceAll(regStr, "");
        upAlpha = remaining.length();

        // number
        regStr = "[0-9]";
        remaining = remaining.replaceAll(regStr, "");
        num = remaining.length();

        // specialPW
        regStr = "[a-zA-Z0-9~!@#$%^&*()_+|\\-=\\\\`,./;':\"<>?\\[\\]{}]";
        // special counts characters outside the listed ASCII letters, digits and symbols, such as
        // a space or a non-ASCII letter. Any such character fails the rule at every level below.
        special = remaining.replaceAll(regStr, "").length();

        minlength = minLength;
        maxlength = maxLength;

        // password length
        if ((currentPw.length() < minlength) || (currentPw.length() > maxlength)) {
            // Only currentPw's length is checked; newPw must equal it anyway to pass the next
            // steps.
            return 10;
        }

        // current password
        if ((savedPassword != null) && (savedPassword.length() > 0)) {
            // Skipped when no password is stored, so a null or empty server.user never yields 4.
            if (uid.equals(savedPassword) == false) {
                return 4;
            }
        }

        // check
        if (newPw.equals(currentPw) == false) {
            return 6;
        } else {
            if (this.level == 3) {
                // With special 0, pwLen == lowAlpha means no lowercase, lowAlpha == upAlpha no
                // uppercase, upAlpha == num no digit and num == special no symbol. "Abc12!" (6, 4,
                // 3, 1, 0) passes; "abc123" fails because lowAlpha and upAlpha are both 3.
                if (special > 0 || pwLen == lowAlpha || lowAlpha == upAlpha || upAlpha == num || num == special) {
                    return 9;
                }
            } else if (this.level == 2) {
                // Level 2 fails when there is no letter at all (pwLen == upAlpha), no digit or no
                // listed symbol.
                if (special > 0 || pwLen == upAlpha || upAlpha == num || num == special) {
                    return 8;
                }
            } else {
                // Any level other than 2 or 3, including the default 1, fails only for no letter
                // or no digit.
                if (special > 0 || pwLen == upAlpha || upAlpha == num) {
                    return 7;
                }
            }
        }
        return 1;
    }


    /**
     * True for exactly R01, R03, R04 and R05; code must not be null.
     */
    public boolean isRecoverableError(String code) {
        return (code.equals("R01") ||
                code.equals("R03") ||
                code.equals("R04") ||
                code.equals("R05")
        );
    }

    public String getErrorMessage(Context context, int errorCode) {
        String message = null;

        // The switch uses the code minus 1, so codes 4 to 11 map to cases 3 to 10. For example, 10
        // gives case 9, the length message. Code 1 and any unlisted value give "unknown error".
        switch (errorCode - 1) {
            case 3:
                message = context.getString(R.string.alert_not_match_current_passwd);
                break;
            case 4:
                message = context.getString(R.string.alert_not_input_mod_passwd);
                break;
            case 5:
                message = context.getString(R.string.alert_not_match_mod_passwd);
                break;
            case 6:
                message = context.getString(R.string.alert_dialog_invalid_passwd_1);
                break;
            case 7:
                message = context.getString(R.string.alert_dialog_invalid_passwd_2);
                break;
            case 8:
                message = context.getString(R.string.alert_dialog_invalid_passwd_3);
                break;
            case 9:
                // Formatted with this object's current limits, so the caller should use the same
                // instance that ran the check, as ChangePasswordClickListener does.
                message = String.format(context.getString(R.string.alert_dialog_invalid_length), minLength, maxLength);
                break;
            case 10:
                message = context.getString(R.string.alert_equal_input_current_passwd);
                break;
            default:
                message = "unknown error";
        }
        return message;
    }

    /**
     * For TL01 and TL02 the description is shown as is, even if empty. For other codes a non-empty
     * description wins. Without one, codes starting with E or F and R01, R03, R04 and R05 get the
     * generic cannot-connect text, and the rest show the E_000 title with the empty or null
     * description.
     */
    public void showLoginError(Activity activity, String responseCode, String responseDesc) {
        if (!(responseCode.equals("TL01") || responseCode.equals("TL02"))) {
            if ((responseDesc != null) && (responseDesc.length() != 0)) {
                InfoDialog.showMessage(activity, activity.getString(R.string.alert_dialog_info_title), responseDesc, true);
            } else {
                if (responseCode.startsWith("E") || responseCode.startsWith("F") ||
                        responseCode.equals("R01") ||
                        responseCode.equals("R03") ||
                        responseCode.equals("R04") ||
                        responseCode.equals("R05")) {
                    InfoDialog.showMessage(activity, activity.getString(R.string.alert_dialog_info_title), activity.getString(R.string.cannot_connect_with_unknow_error), true);
                } else {
                    InfoDialog.showMessage(activity, activity.getString(R.string.E_000), responseDesc, true);
                }
            }
        } else {
            InfoDialog.showMessage(activity, activity.getString(R.string.alert_dialog_info_title), responseDesc, true);
        }
    }

    public void showChangePasswordDialog(Activity activity, String userId, ConnectionBean server, ConnectionViewModel connectionController) {
        LayoutInflater mInflater = (LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = mInflater.inflate(R.layout.dialog_change_password, null);
        // The submit listener gets this policy, the server, activity, user id and view model, so
        // it can validate and save through this same object.
        view.findViewById(R.id.btn_positive).setOnClickListener(new ChangePasswordSubmitListener(this, server, activity, userId, connectionController));
        view.findViewById(R.id.btn_negative).setOnClickListener(new ChangePasswordCancelListener(this));

        // Assigned after the listeners are built; they reach it through this field when clicked.
        dialog = new ConfirmDialog(activity, R.style.Dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // Not shown if the activity is finishing, but the dialog is still kept in the field and
        // still gets its dismiss listener.
        if (!activity.isFinishing()) dialog.show();

        dialog.setOnDismissListener(new ChangePasswordDismissListener(this));
    }
}

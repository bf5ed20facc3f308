/*
 * Finishes a password change in UserInfoFragment. The progress dialog closes whatever the result.
 * Only response code "R00" stores the new value on the account, saves it through the repository's
 * executor and shows a success dialog; any other code ends once the progress dialog is closed.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;

import app.cloud.request.ChangePwdRequest;
import app.connection.model.ConnectionBean;
import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

import java.util.Objects;

public final class PasswordChangeCallback implements ChangePwdRequest.ChangePwdListener {
    public final UserInfoFragment fragment;
    public final String password;

    public PasswordChangeCallback(UserInfoFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public final void onResult(ChangePwdRequest.ChangePwdResponse changePwdResponse) {
        UserInfoFragment userInfoFragment = this.fragment;
        String password = this.password;
        androidx.appcompat.app.AppCompatDialog progressDialog = userInfoFragment.progressDialog;
        // The null check lets the callback run when no progress dialog is set.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (changePwdResponse.code.equals("R00")) {
            ConnectionBean userInfo = userInfoFragment.userInfo;
            // The new password goes into the account's user field, the same field that
            // LogoutDialogListener clears.
            userInfo.user = password;
            ConnectionRepository repository = userInfoFragment.viewModel.repository;
            Objects.requireNonNull(repository);
            // The save is handed to the repository's static executor as a ConnectionUpdateTask
            // instead of being written here.
            ConnectionRepository.executor.execute(new ConnectionUpdateTask(repository, userInfo));
            Context context = userInfoFragment.requireActivity();
            // requireActivity throws if the fragment is detached. The dialog has a single OK
            // button, and that button runs PasswordSuccessListener.
            InfoDialog.showInfo(context, context.getString(R.string.alert_dialog_info_title), context.getString(R.string.alert_success_modify_passwd), context.getString(R.string.btn_ok), new PasswordSuccessListener(userInfoFragment), (String)null, (DialogInterface.OnClickListener)null, true);
        }
    }
}

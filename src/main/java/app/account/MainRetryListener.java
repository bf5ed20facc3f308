/*
 * Dialog handler that retries a VM status change. After dismissing, it shows a loading dialog on
 * the activity and calls changeVmStatus with the stored password, "0" and true. It then sets the
 * view model's status text to "0" too.
 */
package app.account;

import android.content.DialogInterface;

import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.MainActivity;

public final class MainRetryListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final String password;

    public MainRetryListener(MainActivity instance, String pwd) {
        this.activity = instance;
        this.password = pwd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        String password = this.password;

        dialog.dismiss();
        activity.progressDialog = InfoDialog.showLoading(activity);
        activity.changeVmStatus(password, "0", true);
        activity.vmListViewModel.statusText.setValue("0");
    }
}

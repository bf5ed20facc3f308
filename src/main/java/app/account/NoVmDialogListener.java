package app.account;

import android.content.DialogInterface;

import com.ralbenia.elcloud.MainActivity;

/** OK on the "no virtual desktop" notice: closes it and the loading dialog. */
public final class NoVmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NoVmDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}

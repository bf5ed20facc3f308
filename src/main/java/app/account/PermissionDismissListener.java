package app.account;

import android.content.DialogInterface;

import com.ralbenia.elcloud.MainActivity;

/** After the "allow the permissions" notice the main screen closes, as it cannot work without them. */
public final class PermissionDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public PermissionDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}

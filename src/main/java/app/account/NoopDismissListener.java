/*
 * A shared, stateless dialog button handler reached through INSTANCE. A click dismisses the dialog
 * and changes no activity state.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;

import com.ralbenia.elcloud.MainActivity;

public final class NoopDismissListener implements DialogInterface.OnClickListener {
    public static final NoopDismissListener INSTANCE = new NoopDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = MainActivity.appContext;
        dialogInterface.dismiss();
    }
}

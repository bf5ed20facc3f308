/*
 * A single shared dismiss listener whose callback does nothing; ScreenshotClickListener sets it on
 * its dialog.
 */
package app.preview;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}

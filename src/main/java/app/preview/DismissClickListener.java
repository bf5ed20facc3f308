/*
 * Closes the given dialog when the clicked view is tapped; ScreenshotClickListener attaches it to
 * its full-screen image.
 */
package app.preview;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

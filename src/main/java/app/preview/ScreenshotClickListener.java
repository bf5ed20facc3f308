/*
 * Opens a full-screen dialog showing the bitmap held by the owning ScreenshotLayoutListener, and
 * tapping the image closes it. Each click builds a new dialog and image view.
 */
package app.preview;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Objects;

public final class ScreenshotClickListener implements View.OnClickListener {
    public final ScreenshotLayoutListener owner;

    public ScreenshotClickListener(ScreenshotLayoutListener screenshotLayoutListener) {
        this.owner = screenshotLayoutListener;
    }

    @Override
    public final void onClick(View view) {
        ScreenshotLayoutListener screenshotLayoutListener = this.owner;
        Objects.requireNonNull(screenshotLayoutListener);
        Dialog dialog = new Dialog(screenshotLayoutListener.context);
        // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before content is added.
        // ColorDrawable(0) is fully transparent, so only the image shows.
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnDismissListener(NoOpDismissListener.INSTANCE);
        ImageView imageView = new ImageView(screenshotLayoutListener.context);
        // This is the bitmap that onGlobalLayout stored before cropping, so the dialog shows parts
        // that the thumbnail cut off.
        imageView.setImageBitmap(screenshotLayoutListener.bitmap);
        imageView.setOnClickListener(new DismissClickListener(dialog));
        dialog.addContentView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}

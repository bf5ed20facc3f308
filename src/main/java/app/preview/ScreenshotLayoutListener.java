/*
 * Loads a stored screenshot for one VM into an image view once layout has run, then unregisters
 * itself so the work happens a single time. Only mode "0" tries to load: the key store is set up,
 * then the file screen_capture_<vmId>.png in the app's documents folder is decrypted. The full
 * image is kept in bitmap for ScreenshotClickListener, while the view gets a copy cut to the
 * view's shape.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.log.ReleaseLogger;
import app.log.VmSessionManager;
import app.crypto.ImageDecryptor;
import app.crypto.KeyStoreManager;

import java.io.File;
import java.io.IOException;

public class ScreenshotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public Bitmap bitmap;
    public final Context context;
    public final String mode;
    public final View rootView;
    public final ImageView view;
    public final String vmId;

    public ScreenshotLayoutListener(Context context, View rootView, ImageView view, String mode, String vmId) {
        this.context = context;
        this.rootView = rootView;
        this.view = view;
        this.vmId = vmId;
        this.mode = mode;
    }

    @Override
    public void onGlobalLayout() {
        Bitmap capture;
        // Any other mode skips loading but still reaches the unregister call at the end.
        if (this.mode.equals("0")) {
            Context ctx = this.context;
            String captureVmId = this.vmId;
            // getExternalFilesDir returns null when shared storage is unavailable, and in that
            // case nothing is shown.
            File directory = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (directory != null) {
                String path = directory.getAbsolutePath() + "/screen_capture_" + captureVmId + ".png";
                if (!new File(path).exists()) {
                    ReleaseLogger.logError(path + " is not exist");
                    capture = null;
                } else {
                    try {
                        KeyStoreManager.initKeyStore(ctx);
                        ImageDecryptor decryptor = new ImageDecryptor(captureVmId);
                        // An IOException leaves capture null and the view untouched; other
                        // exceptions are not caught here.
                        capture = decryptor.decryptImage(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        capture = null;
                    }
                }
            } else {
                capture = null;
            }
            if (capture != null) {
                // The width is used as a divisor, so it must be positive. A zero-width view gets
                // the uncropped capture, and bitmap stays unset.
                if (this.view.getWidth() > 0) {
                    this.bitmap = capture;
                    // scaledHeight is the image height that matches the view's aspect ratio at the
                    // image's width. A 400x300 view and a 1200x1600 capture give 300*1200/400 =
                    // 900.
                    int scaledHeight = (this.view.getHeight() * this.bitmap.getWidth()) / this.view.getWidth();
                    // Crop the capture to the view's aspect ratio, centred horizontally
                    if (scaledHeight < this.bitmap.getHeight()) {
                        // In that example 900 < 1600, so the capture is cut to 1200x900 starting
                        // at row 0, which keeps the top of the image.
                        int targetWidth = this.bitmap.getWidth();
                        int targetHeight = scaledHeight;
                        int cw = capture.getWidth();
                        int ch = capture.getHeight();
                        if (cw >= targetWidth || ch >= targetHeight) {
                            int left = 0;
                            int cropWidth = targetWidth;
                            if (cw > targetWidth) {
                                left = (cw - targetWidth) / 2;
                            }
                            if (targetWidth > cw) {
                                cropWidth = cw;
                            }
                            int cropHeight = targetHeight;
                            // Each crop size is capped at the source size because createBitmap
                            // throws when the region runs past the source.
                            if (targetHeight > ch) {
                                cropHeight = ch;
                            }
                            capture = Bitmap.createBitmap(capture, left, 0, cropWidth, cropHeight);
                        }
                    }
                }
                this.view.setImageBitmap(capture);
                // The click listener is attached only when a capture was loaded, so views without
                // one get no enlarge action.
                this.view.setOnClickListener(new ScreenshotClickListener(this));
            }
        }
        // Removing the listener on every path stops the file check and decryption from repeating
        // on later layout passes.
        this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}

/*
 * Receives a bitmap from an image request and shows it in the slide fragment's image view,
 * replacing whatever that view showed before.
 */
package app.preview;

import android.graphics.Bitmap;

import app.cloud.request.ImageRequest;
import com.ralbenia.elcloud.main.SlideViewFragment;

public final class BitmapCallback implements ImageRequest.ImageCallback {

    public final SlideViewFragment fragment;

    public BitmapCallback(SlideViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Bitmap bitmap) {
        this.fragment.imageView.setImageBitmap(bitmap);
    }
}

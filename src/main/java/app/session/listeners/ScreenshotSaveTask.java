/*
 * Saves the activity's current frame as an encrypted file at the activity's capture path. The
 * bitmap is compressed to a full-quality JPEG in memory, then written through a cipher stream.
 * That stream is set up from an ImageDecryptor built with the VM id, using its transformation, IV
 * and key. Nothing is written when the frame or the VM id is null, and any failure is rethrown
 * unchecked.
 */
package app.session.listeners;

import android.graphics.Bitmap;

import com.ralbenia.rdplib.screen.SessionActivity;

import app.crypto.ImageDecryptor;
import app.log.ReleaseLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

public final class ScreenshotSaveTask implements Runnable {

    public final SessionActivity activity;

    public ScreenshotSaveTask(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            ReleaseLogger.logInfo("captureFileName:start = " + activity.screenCapturePath);
            if (activity.frameBitmap != null && activity.vmId != null) {
                ImageDecryptor decryptor = new ImageDecryptor(activity.vmId);
                Bitmap bitmap = activity.frameBitmap;
                String encryptedImagePath = activity.screenCapturePath;

                // Store the capture as an encrypted JPEG
                ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
                // The whole JPEG is buffered in memory first so that a single write pushes it
                // through the cipher.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegBytes);
                IvParameterSpec ivSpec = new IvParameterSpec(decryptor.iv);
                Cipher cipher = Cipher.getInstance(decryptor.transformation);
                cipher.init(Cipher.ENCRYPT_MODE, decryptor.buildSecretKey(), ivSpec);
                FileOutputStream fileOut = new FileOutputStream(new File(encryptedImagePath));
                CipherOutputStream cipherOut = new CipherOutputStream(fileOut, cipher);
                cipherOut.write(jpegBytes.toByteArray());
                cipherOut.flush();
                // Closing the cipher stream finalizes the cipher, which writes any last block and
                // padding, and also closes the file stream.
                cipherOut.close();
            }
            ReleaseLogger.logInfo("captureFileName:end = " + activity.screenCapturePath);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw form only tells the compiler that the
            // method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable unchanged, checked ones included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

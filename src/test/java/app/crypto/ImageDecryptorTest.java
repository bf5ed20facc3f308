/*
 * Encrypts a 40 by 30 PNG with AES/CBC/PKCS5Padding under the SHA-256 digest of a VM id and writes
 * it to a temporary file named after that id. It then checks that an ImageDecryptor built from the
 * same id turns the file back into a bitmap of the same size. The size check can pass only if the
 * decryptor derives the same key from the id and decrypts with the same mode and IV.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session's encrypted screen capture of a VM comes back as its thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class ImageDecryptorTest {
    /**
     * Each test gets a fresh folder, which the rule deletes afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void decryptsCaptureWithKeyOfVmId() throws Exception {
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The key is the 32-byte SHA-256 digest of the id string, so the cipher runs as AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("vm-7".getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8}));
        File file = dir.newFile("screen_capture_vm-7.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(png.toByteArray()));
        }

        Bitmap thumb = new ImageDecryptor("vm-7").decryptImage(file.getPath());

        // Width and height are compared instead of pixels, because a correct decryption gives back
        // the PNG and so its dimensions.
        assertEquals(40, thumb.getWidth());
        assertEquals(30, thumb.getHeight());
    }
}

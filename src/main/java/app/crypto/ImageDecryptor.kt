/*
 * Decrypts an AES-CBC encrypted image file and decodes the result as a Bitmap. The key is the
 * SHA-256 digest of the constructor's salt and the IV is the public iv field, so both must match
 * the values used to encrypt.
 */
package app.crypto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.log.ReleaseLogger
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ImageDecryptor(private val salt: String) {
    @JvmField
    val transformation = "AES/CBC/PKCS5Padding"
    // The 16-byte IV for transformation of type AES/CBC/PKCS5Padding must be present during decryption
    @JvmField
    var iv = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8)

    @Throws(IOException::class)
    fun decryptImage(encryptedImagePath: String): Bitmap {
        val fis = FileInputStream(encryptedImagePath)

        val cipher: Cipher = Cipher.getInstance(transformation)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, buildSecretKey(), ivSpec)

        val cis = CipherInputStream(fis, cipher)

        // The whole file is decrypted into memory, and closing the cipher stream through use also
        // closes fis.
        val outputBytes = cis.use { it.readBytes() }
        ReleaseLogger.logInfo("outByteArray.size = " + outputBytes.size)

        val bitmap: Bitmap = BitmapFactory.decodeByteArray(outputBytes, 0, outputBytes.size)
        return bitmap
    }

    // The AES key is the SHA-256 digest of the salt
    @Throws(NoSuchAlgorithmException::class)
    fun buildSecretKey(): SecretKey? {
        val sha = MessageDigest.getInstance("SHA-256")
        sha.update(salt.toByteArray())
        // The 32-byte digest gives a 256-bit AES key.
        val key = sha.digest()

        var secretKey: SecretKey? = null
        try {
            secretKey = SecretKeySpec(key, transformation)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return secretKey
    }
}

/*
 * Prepares the AndroidKeyStore once per process. It loads the store into the shared
 * KeyStoreHolder, creates an AES key for GCM encryption and decryption if the package's alias is
 * missing, and reads that key's entry into keyEntry. initKeyStore must run before keyEntry is
 * read, because the lateinit property is unset until then. Each step prints and swallows its
 * checked exceptions, then moves on to the next step.
 */
package app.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.log.ReleaseLogger
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import javax.crypto.KeyGenerator
import javax.security.cert.CertificateException

object KeyStoreManager {
    private lateinit var keyStore: KeyStore
    lateinit var keyEntry: KeyStore.Entry

    private var initialized = false
    @JvmStatic
    fun initKeyStore(appContext: Context) {
        // The flag is set only at the end of a call that runs through, so later calls return at
        // once even if a step inside it failed and was only printed.
        if (initialized) {
            return
        }

        try {
            KeyStoreHolder.keyStore = KeyStore.getInstance("AndroidKeyStore")
            //Load the keystore
            KeyStoreHolder.keyStore.load(null)
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        this.keyStore = KeyStoreHolder.keyStore

        // For a package named com.example.app the alias is com.example.app.aesKey, giving each
        // package its own key.
        val keyAlias = appContext.packageName + ".aesKey"

        //Create new key if needed
        try {
            if (!this.keyStore.containsAlias(keyAlias)) {
                val keyGenerator: KeyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
                )
                // The generated key is restricted to these settings, so any code using it must use
                // AES in GCM mode without padding.
                keyGenerator.init(
                    KeyGenParameterSpec.Builder(
                        keyAlias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build()
                )
                keyGenerator.generateKey()
            }
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        //Load the key
        try {
            // Reads the entry whether the key was just generated or already existed.
            this.keyEntry = this.keyStore.getEntry(keyAlias, null)
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnrecoverableEntryException) {
            e.printStackTrace()
        }

        ReleaseLogger.logInfo("keyEntry = $keyEntry")

        this.initialized = true

    }
}

/*
 * Holds the process-wide AndroidKeyStore instance that KeyStoreManager loads and reads.
 */
package app.crypto

import java.security.KeyStore

object KeyStoreHolder {
    lateinit var keyStore: KeyStore
}

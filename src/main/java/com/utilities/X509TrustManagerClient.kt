/*
 * Gets the platform's default X.509 trust manager and builds a new one on each read of the
 * property; the result is null when none can be had.
 */
package com.utilities

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object X509TrustManagerClient {

    /**
     * JvmStatic lets Java callers use X509TrustManagerClient.getTrustManager() without going
     * through INSTANCE.
     */
    @JvmStatic
    val trustManager: X509TrustManager?
        get() {
            var trustManager: X509TrustManager? = null
            try {
                val tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm()
                )
                // A null KeyStore makes the factory load the system's default trusted
                // certificates.
                tmf.init(null as KeyStore?)
                // Takes the first X509TrustManager in the list; if none is found, the variable
                // stays null.
                for (tm in tmf.trustManagers) {
                    if (tm is X509TrustManager) {
                        trustManager = tm
                        break
                    }
                }
            } catch (e: NoSuchAlgorithmException) {
                return trustManager
            } catch (e: KeyStoreException) {
                return trustManager
            }
            return trustManager
        }
}

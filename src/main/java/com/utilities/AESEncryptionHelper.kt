/*
 * Encrypts and decrypts text with AES in GCM mode, turning hex strings into key and IV bytes and
 * Base64 text into cipher bytes. Most entry points read the key from the "id123.aes.key" system
 * property and use a fixed 24-hex-character (12-byte) IV. Each builds a SecretKeySpec and a
 * GCMParameterSpec with a 128-bit tag and runs one doFinal call. The String-returning methods
 * catch any exception, log it and return null; decryptAESGCM and the two methods that take a key
 * argument let exceptions reach the caller.
 */
package com.utilities

import android.os.Build
import android.util.Base64
import timber.log.Timber
import java.security.Key
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESEncryptionHelper {

        /**
         * dataString must be Base64 of the ciphertext with its 16-byte tag appended, because
         * doFinal only reads combinedData and checks the tag at its end. Any failure, including a
         * tag mismatch, prints the error and yields null.
         */
        fun decryptAES256GCM(dataString: String, keyHex: String, ivHex: String, tagBase64: String): String? {
            return try {
                // Step 1: Convert the key and IV to byte arrays

                val keyBytes: ByteArray = hexStringToByteArray2(keyHex)
                // A 64-hex-character key gives 32 bytes and passes; 62 characters give 31 bytes,
                // and the IllegalArgumentException from require is caught below, so the method
                // returns null.
                require(keyBytes.size == 32) { "Key must be 32 bytes (256 bits)." }

                val ivBytes: ByteArray = hexStringToByteArray2(ivHex)
                require(ivBytes.size == 12) { "IV must be 12 bytes for GCM." }

                // Step 2: Decode the tag (from Base64 to byte array)

                val tagBytes: ByteArray = Base64.decode(tagBase64, Base64.NO_WRAP)

                // Step 3: Decode the data (from Base64 to byte array)
                val combinedData: ByteArray = Base64.decode(dataString, Base64.NO_WRAP)
                // Step 4: Prepare AES-GCM cipher
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val spec: AlgorithmParameterSpec = GCMParameterSpec(128, ivBytes) // 128-bit tag length
                val secretKey: Key = SecretKeySpec(keyBytes, "AES")

                // Step 5: Initialize cipher for decryption
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

                // Step 6: Decrypt the data
                val decryptedBytes = cipher.doFinal(combinedData)

                // Step 7: Convert decrypted bytes to String
                String(decryptedBytes, charset = Charsets.UTF_8)
            } catch (e: Exception) {
                // Handle errors
                println("Decryption error: ${e.message}")
                e.printStackTrace()
                null
            }
        }


    /**
     * Each pair of characters becomes one byte: the high digit is shifted left 4 and the low digit
     * added, so "1f" gives 1*16+15 = 31. With an odd length, the last step reads past the end and
     * throws. Character.digit returns -1 for a non-hex character, which still produces a byte
     * instead of an error.
     */
    fun hexStringToByteArray2(s: String): ByteArray {
        val byteArray = ByteArray(s.length / 2)
        for (i in s.indices step 2) {
            byteArray[i / 2] = ((Character.digit(s[i], 16) shl 4) +
                    Character.digit(s[i + 1], 16)).toByte()
        }
        return byteArray
    }
        /**
         * Key and nonce go through hexStringToByteArray, so non-hex text throws
         * NumberFormatException. dataString must already carry the tag at its end, since only
         * combinedData reaches doFinal, and a tag mismatch throws AEADBadTagException to the
         * caller.
         */
        fun decryptAESGCM(key: String, nounce: String, tag: String, dataString: String): ByteArray {
            val keyBytes = hexStringToByteArray(key)
            val nounceBytes = hexStringToByteArray(nounce)
            val tagBytes = tag.toByteArray(charset = Charsets.UTF_8)
            val tagBytes2 = Base64.decode(tagBytes, Base64.DEFAULT)
            val dataBytes = dataString.toByteArray(charset = Charsets.UTF_8)
            val combinedData = Base64.decode(dataBytes, Base64.DEFAULT)
            val cipher = Cipher.getInstance("AES_256/GCM/NoPadding")
            val spec = GCMParameterSpec(AUTH_TAG_BIT_LENGTH, nounceBytes)
            val keyBytes2 = SecretKeySpec(keyBytes, "AES")
            cipher.init(Cipher.DECRYPT_MODE, keyBytes2, spec)
            Timber.tag(TAG).d("Decrypted data 256: $combinedData")
            Timber.tag(TAG).d("Decrypted data as string: ${String(combinedData, Charsets.UTF_8)}")
            val decryptedData = cipher.doFinal(combinedData)
            return decryptedData
        }

    /**
     * Expects Base64 of the ciphertext plus tag, as produced with the same property key and fixed
     * IV. The bytes are turned into a String with the platform default charset, and any failure
     * gives null.
     */
    fun decrypt(value: String): String? {
        return try {
            // When the property is unset, the default text is parsed as hex instead, and the parse
            // error is caught below, giving null.
            val keyString = System.getProperty("id123.aes.key", "YOUR_AES_256_KEY_HEX")
            val IVString = "f54facc0afe8f149d370d2bd"

            val key: ByteArray = hexStringToByteArray(keyString)
            val iv: ByteArray = hexStringToByteArray(IVString)
            val cipherText = Base64.decode(value, Base64.DEFAULT)
            val secretKey = SecretKeySpec(key, "AES")

            // Build.VERSION_CODES.O is API 26, so only API 27 and up request
            // "AES_256/GCM/NoPadding"; API 26 and below use the generic "AES/GCM/NoPadding" name.
            val cipher = Cipher.getInstance(if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) "AES_256/GCM/NoPadding" else "AES/GCM/NoPadding")

            cipher.init(
                Cipher.DECRYPT_MODE, secretKey,
                GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv)
            )
            val decryptedData = cipher.doFinal(cipherText)
            String(decryptedData)
        } catch (e: Exception) {
            Timber.d(e)
            null
        }
    }


    /**
     * The hex IV constant only sets the length (12 bytes) of a SecureRandom IV. That IV is
     * returned as the Pair's first element, and the ciphertext with its tag as the second; pass
     * both to decrypt(SecretKey, iv, message).
     */
    fun encrypt(key: String, message: String): Pair<ByteArray, ByteArray> {

        val keyBytes = hexStringToByteArray(key)

        val iv = hexStringToByteArray("f54facc0afe8f149d370d2bd")
        val plaintext: ByteArray = message.toByteArray(Charsets.UTF_8)

        //Create SecretKeySpec
        val keySpec = SecretKeySpec(keyBytes, "AES")

        //Get Cipher Instance
        val cipher = Cipher.getInstance("AES_256/GCM/NoPadding")

        // A fresh random IV is used for the encryption and returned
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        val generatedIv = ByteArray(iv.size).also { SecureRandom().nextBytes(it) }

        //Encrypt the message
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, GCMParameterSpec(AUTH_TAG_BIT_LENGTH, generatedIv))

        // GCM output is the ciphertext followed by the 16-byte tag, so a 5-byte message yields 21
        // bytes.
        val outputBytes = cipher.doFinal(plaintext)
        val outputBytesWithoutTag = outputBytes.copyOfRange(0, outputBytes.size - 16)
        val tagBytes = outputBytes.copyOfRange(outputBytes.size-16, outputBytes.size)

        Timber.tag(TAG).d("Encrypted data: ${Base64.encodeToString(outputBytes,Base64.DEFAULT)}")
        Timber.tag(TAG).d("Encrypted Tag: ${Base64.encodeToString(tagBytes,Base64.DEFAULT)}")


        // The returned bytes still end with the tag, which is the form the SecretKey overload of
        // decrypt passes to doFinal.
        return Pair(generatedIv, outputBytes)
    }


    /**
     * Reverses encrypt(key, message) when given the same key, the returned IV and the tagged
     * ciphertext; a wrong key, IV or tag throws from doFinal.
     */
    fun decrypt(key: SecretKey, iv: ByteArray, message: ByteArray): ByteArray {

        //Get Cipher Instance
        val cipher = Cipher.getInstance("AES_256/GCM/NoPadding")

        //Perform Decryption
        cipher.init(
            Cipher.DECRYPT_MODE, key,
            GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv)
        )
        val plainText = cipher.doFinal(message)

        return plainText
    }

    /**
     * Returns "Base64(ciphertext)|Base64(tag)". Base64.DEFAULT wraps lines and ends each part with
     * a newline, so the text contains line breaks.
     */
    fun encrypt(value: String): String? {
        return try {
            val keyString = System.getProperty("id123.aes.key", "YOUR_AES_256_KEY_HEX")
            val iVString = "f54facc0afe8f149d370d2bd"

            val key = hexStringToByteArray(keyString)
            val iv = hexStringToByteArray(iVString)
            val plaintext = value.toByteArray(charset = Charsets.UTF_8)
            val keyBytes = SecretKeySpec(key, "AES")

            val cipher = Cipher.getInstance(if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) "AES_256/GCM/NoPadding" else "AES/GCM/NoPadding")

            cipher.init(Cipher.ENCRYPT_MODE, keyBytes, GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv))
            val outputBytes = cipher.doFinal(plaintext)
            // Splitting at size minus 16 separates the tag: a 10-byte plaintext gives 26 output
            // bytes, 10 of ciphertext and 16 of tag.
            val outputBytesWithoutTag = outputBytes.copyOfRange(0, outputBytes.size - 16)
            val tagBytes = outputBytes.copyOfRange(outputBytes.size-16, outputBytes.size)
            Timber.tag(TAG).d("Encrypted data: ${Base64.encodeToString(outputBytesWithoutTag, Base64.DEFAULT)}")


            "${Base64.encodeToString(outputBytesWithoutTag, Base64.DEFAULT)}|${Base64.encodeToString(tagBytes,Base64.DEFAULT)}"
        } catch (e: Exception) {
            Timber.d(e)
            null
        }
    }

    /**
     * Produces the same "ciphertext|tag" format as encrypt(value), but always with the generic
     * "AES/GCM/NoPadding" name, and it logs failures at error level before returning null.
     */
    fun encryptAccessControl(value: String): String? {
        try {
            val keyString = System.getProperty("id123.aes.key", "YOUR_AES_256_KEY_HEX")
            val iVString = "f54facc0afe8f149d370d2bd"

            val key = hexStringToByteArray(keyString)
            val iv = hexStringToByteArray(iVString)
            val plaintext = value.toByteArray(charset = Charsets.UTF_8)
            val keyBytes = SecretKeySpec(key, "AES")

            val cipher = Cipher.getInstance( "AES/GCM/NoPadding")

            cipher.init(Cipher.ENCRYPT_MODE, keyBytes, GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv))
            val outputBytes = cipher.doFinal(plaintext)
            val outputBytesWithoutTag = outputBytes.copyOfRange(0, outputBytes.size - 16)
            val tagBytes = outputBytes.copyOfRange(outputBytes.size-16, outputBytes.size)


           val data = "${Base64.encodeToString(outputBytesWithoutTag, Base64.DEFAULT)}|${Base64.encodeToString(tagBytes,Base64.DEFAULT)}"

            return data
        } catch (e: Exception) {
            Timber.e(e)
            return null
        }
    }


    /**
     * Parses two characters at a time with parseInt in radix 16, so "ff" gives 255, which toByte
     * stores as -1. The output has length/2 bytes, so an odd trailing character is ignored, and a
     * non-hex pair throws NumberFormatException.
     */
    private fun hexStringToByteArray(data: String): ByteArray {
        val result = ByteArray(data.length / 2)

        for (i in result.indices) {
            val index = i * 2

            val j: Int = Integer.parseInt(data.substring(index, index + 2), 16)
            result[i] = j.toByte()
        }

        return result
    }

    /**
     * Decrypts with the property key and fixed IV; doFinal verifies the GCM tag found at the end
     * of encryptedBytes. Any failure is logged at error level and returns null.
     */
    fun decryptAccessControl(encryptedData: String, tags: String): String? {
        return try {
            // Log input
            Timber.d("Encrypted Data: $encryptedData")
            Timber.d("Tags: $tags")

            // Decode Base64 values
            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            val tagBytes = Base64.decode(tags, Base64.DEFAULT)

            val keyString = System.getProperty("id123.aes.key", "YOUR_AES_256_KEY_HEX")
            val iVString = "f54facc0afe8f149d370d2bd"

            val key = hexStringToByteArray(keyString)
            val iv = hexStringToByteArray(iVString)

            // With a 64-character key and the 24-character IV, this logs lengths of 32 and 12.
            Timber.d("Key Length: ${key.size}, Nonce Length: ${iv.size}")


            // Initialize AES-GCM cipher for decryption
            val secretKey = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance( "AES/GCM/NoPadding")

            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv))

            // Decrypt the data
            val decryptedData = cipher.doFinal(encryptedBytes)


            String(decryptedData)
        } catch (e: Exception) {
            Timber.e(e, "Decryption failed")
            null
        }
    }

    /**
     * TAG is the Timber tag for the debug logs in decryptAESGCM and the key-taking encrypt.
     */
    companion object {
        const val TAG = "AESEncryptionHelper"

    }

    /**
     * 128 bits equals the 16 bytes that the encrypt methods split off as the tag.
     */
    val AUTH_TAG_BIT_LENGTH = 16 * 8
}

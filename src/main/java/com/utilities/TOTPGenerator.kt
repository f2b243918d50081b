/*
 * Builds the code from the current time step. The time divided by the period gives a counter,
 * written as 8 big-endian bytes and signed with HMAC under the Base32-decoded secret. Four bytes
 * picked from the hash are reduced modulo ten to the power of digits and zero-padded. The period
 * falls back to 30 s when not positive, the algorithm to SHA1 when blank.
 */
package com.utilities

import com.telsanor.model.submodel.TotpDetails
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Time-based one-time codes (RFC 6238) for cards that show one, from the card's TOTP details. */
object TOTPGenerator {

    @JvmStatic
    fun generateTOTP(details: TotpDetails, timeMillis: Long = System.currentTimeMillis()): String {
        val period = if (details.periodSec > 0) details.periodSec else 30L
        // At 59 s with a 30 s period the counter is 1; at 60 s it is 2.
        var counter = timeMillis / 1000L / period
        val message = ByteArray(8)
        for (i in 7 downTo 0) {
            message[i] = (counter and 0xff).toByte()
            counter = counter shr 8
        }
        val algorithm = "Hmac" + details.algorithm.uppercase().replace("-", "").ifEmpty { "SHA1" }
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(base32(details.parameters.secret), algorithm))
        val hash = mac.doFinal(message)
        // The low 4 bits of the last byte choose where the 4 bytes start, 0 to 15; the top bit is
        // cleared so the number is never negative.
        val offset = hash[hash.size - 1].toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
        val digits = details.parameters.digits
        var modulus = 1L
        repeat(digits) { modulus *= 10 }
        // With 6 digits, a value of 1234 gives "001234".
        return (binary % modulus).toString().padStart(digits, '0')
    }

    /** Decodes a Base32 secret (RFC 4648), the form TOTP secrets are given in. */
    private fun base32(secret: String): ByteArray {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in secret.uppercase().filter { it != '=' && !it.isWhitespace() }) {
            // Each character adds 5 bits, and a byte is written once 8 are held; a character
            // outside the alphabet counts as value 0.
            buffer = (buffer shl 5) or alphabet.indexOf(c).coerceAtLeast(0)
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}

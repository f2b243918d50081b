/*
 * An immutable byte sequence with copy, hex, Base64, digest and range-compare helpers. Equality
 * compares contents, and the hash is computed once and cached. A subclass may store its bytes
 * elsewhere by overriding the open members that read data.
 */
package app.bytes

import core.bytes.HEX_DIGITS
import java.security.MessageDigest
import java.util.Base64

/**
 * An immutable sequence of bytes held in one array. [SegmentedByteString] keeps its bytes in
 * several arrays instead and overrides every member that reads them.
 */
open class ByteString(internal val data: ByteArray) {
  /** Zero until [hashCode] has computed it. */
  internal var cachedHashCode: Int = 0

  val size: Int
    get() = internalSize()

  open fun internalSize(): Int = data.size

  open fun internalArray(): ByteArray = data

  open fun getByte(pos: Int): Byte = data[pos]

  /**
   * Returns a copy so callers cannot change the held bytes; internalArray returns the array
   * itself.
   */
  open fun toByteArray(): ByteArray = data.copyOf()

  open fun write(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.write(data, offset, byteCount)
  }

  /**
   * Only A–Z change, shifted by 32 (65 'A' becomes 97 'a'); every other byte, including non-ASCII,
   * stays as it is.
   */
  open fun toAsciiLowercase(): ByteString =
    ByteString(ByteArray(data.size) { i -> if (data[i] in 'A'.code..'Z'.code) (data[i] + 32).toByte() else data[i] })

  open fun base64(): String = Base64.getEncoder().encodeToString(data)

  open fun hex(): String {
    val result = CharArray(data.size * 2)
    for ((i, b) in data.withIndex()) {
      // The byte is signed: 0xAB is -85, and shr 4 gives -6, which masked with 0xf gives index 10.
      result[i * 2] = HEX_DIGITS[(b.toInt() shr 4) and 0xf]
      result[i * 2 + 1] = HEX_DIGITS[b.toInt() and 0xf]
    }
    return String(result)
  }

  open fun digest(algorithm: String): ByteString = ByteString(MessageDigest.getInstance(algorithm).digest(data))

  open fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean =
    other.rangeEqualsArray(otherOffset, data, offset, byteCount)

  open fun rangeEqualsArray(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
    offset >= 0 && offset <= data.size - byteCount &&
      otherOffset >= 0 && otherOffset <= other.size - byteCount &&
      arrayRangeEquals(data, offset, other, otherOffset, byteCount)

  override fun equals(other: Any?): Boolean =
    other === this || other is ByteString && other.size == size && other.rangeEqualsArray(0, data, 0, size)

  override fun hashCode(): Int {
    // Zero means not yet computed, so contents whose hash really is 0 are rehashed on each call,
    // with the same result.
    if (cachedHashCode == 0) cachedHashCode = data.contentHashCode()
    return cachedHashCode
  }

  override fun toString(): String = "[size=$size hex=${hex()}]"

  companion object {
    @JvmField
    val EMPTY = ByteString(ByteArray(0))
  }
}

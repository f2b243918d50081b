package core.bytes

import app.bytes.Buffer
import app.bytes.ByteString

internal fun ByteArray.toUtf16Index(index: Int): Int = computeUtf16Index(this, index)

/**
 * Returns the value of this hex digit. For example, 'a' and 'A' both return 10.
 * Throws [IllegalArgumentException] if the character is not a hex digit.
 */
internal fun Char.hexValue(): Int = parseHexDigit(this)

/**
 * Returns the index in UTF-16 chars of code point [utf8Max], or -1 if the bytes before it
 * are malformed or hold a prohibited code point.
 */
private fun computeUtf16Index(bytes: ByteArray, utf8Max: Int): Int {
  // Returns the UTF-16 index of the code point at index utf8Max, or the total UTF-16 length when
  // utf8Max is past the last code point.
  val byteCount = bytes.size
  var utf8Count = 0
  var utf16Count = 0
  var i = 0

  // toInt() sign-extends, so any byte of 0x80 or more is negative and b0 >= 0 means ASCII.
  fun b0(): Int = bytes[i].toInt() // Smear sign bit.
  fun b1(): Int = bytes[i + 1].toInt() // Smear sign bit.
  fun b2(): Int = bytes[i + 2].toInt() // Smear sign bit.
  fun b3(): Int = bytes[i + 3].toInt() // Smear sign bit.

  mainLoop@ while (i < byteCount) {
    // 1-byte encoded code points.
    val b0 = b0()
    if (b0 >= 0) {
      if (utf8Count == utf8Max) return utf16Count
      if (isProhibited(b0)) return -1

      i += 1
      utf16Count++
      utf8Count += 1

      // Consume ASCII.
      while (i < byteCount) {
        val b = b0()
        // Leaves i in place so the main loop decodes this multi-byte sequence.
        if (b < 0) continue@mainLoop
        i += 1
        // The count is compared before the increment, so the index returned is where code point
        // utf8Max starts.
        if (utf8Count++ == utf8Max) return utf16Count
        if (isProhibited(b)) return -1
        utf16Count += if (b < 0x10000) 1 else 2
      }
      continue
    }

    // 2-byte encoded code point.
    if (b0 shr 5 == -0x2) {
      // Truncated or malformed input fails only if the requested index has not yet been reached.
      if (i + 1 >= byteCount) return if (utf8Count == utf8Max) utf16Count else -1
      val b1 = b1()
      if (b1 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1

      // The xor drops the sign-extended lead bits and the continuation marker. For example, C3 A9
      // gives 0xF69 before it, then 0xE9.
      val codePoint = b0 shl 6 xor b1 xor 0xf80
      // Overlong form of a code point that fits in one byte.
      if (codePoint < 0x80) return if (utf8Count == utf8Max) utf16Count else -1
      if (utf8Count++ == utf8Max) return utf16Count
      if (isProhibited(codePoint)) return -1
      utf16Count += if (codePoint < 0x10000) 1 else 2
      i += 2
      continue
    }

    // 3-byte encoded code point.
    if (b0 shr 4 == -0x2) {
      if (i + 2 >= byteCount) return if (utf8Count == utf8Max) utf16Count else -1
      val b1 = b1()
      if (b1 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1
      val b2 = b2()
      if (b2 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1

      val codePoint = b0 shl 12 xor (b1 shl 6) xor b2 xor -0x01e080
      if (codePoint < 0x800) return if (utf8Count == utf8Max) utf16Count else -1
      // Surrogate halves cannot be encoded in UTF-8.
      if (codePoint in 0xd800..0xdfff) return if (utf8Count == utf8Max) utf16Count else -1
      if (utf8Count++ == utf8Max) return utf16Count
      if (isProhibited(codePoint)) return -1
      utf16Count += if (codePoint < 0x10000) 1 else 2
      i += 3
      continue
    }

    // 4-byte encoded code point.
    if (b0 shr 3 == -0x2) {
      if (i + 3 >= byteCount) return if (utf8Count == utf8Max) utf16Count else -1
      val b1 = b1()
      if (b1 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1
      val b2 = b2()
      if (b2 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1
      val b3 = b3()
      if (b3 and 0xc0 != 0x80) return if (utf8Count == utf8Max) utf16Count else -1
      val codePoint = b0 shl 18 xor (b1 shl 12) xor (b2 shl 6) xor b3 xor 0x381f80
      if (codePoint > 0x10ffff) return if (utf8Count == utf8Max) utf16Count else -1 // Outside range of Unicode.
      if (codePoint in 0xd800..0xdfff) return if (utf8Count == utf8Max) utf16Count else -1 // Surrogate half.
      if (codePoint < 0x10000) return if (utf8Count == utf8Max) utf16Count else -1 // Overlong encoding.
      if (utf8Count++ == utf8Max) return utf16Count
      if (isProhibited(codePoint)) return -1
      utf16Count += if (codePoint < 0x10000) 1 else 2
      i += 4
      continue
    }

    // Continuation byte or invalid lead byte where a lead byte is expected.
    return if (utf8Count == utf8Max) utf16Count else -1
  }

  return utf16Count
}

@Suppress("NOTHING_TO_INLINE")
private inline fun isProhibited(codePoint: Int): Boolean {
  return when (codePoint) {
    '\n'.code,
    '\r'.code -> {
      false
    }
    in 0x0000..0x001f,
    in 0x007f..0x009f -> {
      true
    }
    else -> {
      codePoint == 0xfffd
    }
  }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun ByteString.writeBytesTo(buffer: Buffer, segmentOffset: Int, byteCount: Int): Unit =
    buffer.write(toByteArray(), segmentOffset, byteCount)

private fun parseHexDigit(c: Char): Int {
  return when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
  }
}

/**
 * Indexed by nibble value, 0 to 15.
 */
internal val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

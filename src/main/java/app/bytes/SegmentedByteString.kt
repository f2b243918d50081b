/*
 * Presents bytes spread over several arrays as one ByteString without joining them. For segment s,
 * directory[s] is the running total length through s, and directory[segments.size + s] is where s
 * begins in its array. So logical position p in segment s maps to array index p - directory[s-1] +
 * directory[segments.size + s], taking directory[-1] as 0. Hex, base64, toString and lowercasing
 * copy everything into one flat array first, while write, hashCode, digest and the range
 * comparisons read the arrays in place.
 */
package app.bytes

import core.bytes.segmentIndexFor
import java.security.MessageDigest

/**
 * A byte string backed by several arrays. The first half of [directory] holds the cumulative end
 * offset of each segment; the second half holds where each segment starts inside its array.
 */
internal class SegmentedByteString(
  @Transient internal val segments: Array<ByteArray>,
  @Transient internal val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {
  override fun toAsciiLowercase() = asByteString().toAsciiLowercase()
  
  /**
   * pos holds the logical end copied so far, so nextSegmentOffset - pos is the current segment's
   * length.
   */
  override fun toByteArray(): ByteArray {
    val result = ByteArray(size)
    var pos = 0
    segments.forEachIndexed { s, bytes ->
      val segmentOffset = directory[s + segments.size]
      val nextSegmentOffset = directory[s]
      bytes.copyInto(
        destination = result,
        destinationOffset = pos,
        startIndex = segmentOffset,
        endIndex = segmentOffset + (nextSegmentOffset - pos)
      )
      pos = nextSegmentOffset
    }
    return result
  }
  
  /**
   * Example: with a 5-byte segment starting at index 2 of its array and a 3-byte segment starting
   * at 0 (directory [5, 8, 2, 0]), offset 3 and byteCount 4 link one piece over array indices 5 to
   * 7 and then one over 0 to 2.
   */
  override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
    // Pick out just the segments we need.
    val segmentIndex: Int = segmentIndexFor(offset)
    var pos: Int = offset
    var bytesRemaining: Int = byteCount
    var seg: Segment? = null
  
    var index = segmentIndex
    while (bytesRemaining > 0) {
      val offset1: Int
      if (index == 0) {
        offset1 = 0
      } else {
        offset1 = directory[index - 1]
      }
      val sizeComponent = directory[index] - offset1
      val offsetComponent = directory[index + segments.size]
      
      val segmentOffset = offsetComponent + (pos - offset1)
      
      // The piece ends at whichever comes first: the end of the requested range or the end of this
      // segment.
      val segmentSize = kotlin.math.min(offset + byteCount, offset1 + sizeComponent) - pos
  
      // Share the segment's array instead of copying it.
      seg = Segment(
        segments[index],
        segmentOffset,
        segmentOffset + segmentSize,
        true,
        false
      )
  
      if (buffer.head == null) {
        seg.prev = seg
        seg.next = seg
        buffer.head = seg
      } else {
        // Append after the current tail.
        buffer.head!!.prev!!.push(seg)
      }
      
      pos = pos + segmentSize
      bytesRemaining -= segmentSize
      index++
    }

    buffer.setSize(buffer.size() + byteCount)
  }
  
  
  override fun base64(): String = asByteString().base64()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    return other is ByteString && other.size == size && rangeEquals(0, other, 0, size)
  }

  /**
   * A stored 0 means the hash is not yet computed. Starting from 1, result = 31 * result + byte
   * runs over the bytes in logical order, which is the java.util.Arrays.hashCode formula on the
   * flattened content.
   */
  override fun hashCode(): Int {
    var result = cachedHashCode
    if (result == 0) {
      result = 1
      var segmentOffset = 0
      segments.forEachIndexed { s, bytes ->
        var segmentPos = directory[segments.size + s]
        val nextSegmentOffset = directory[s]
        val limit = nextSegmentOffset - segmentOffset + segmentPos
        while (segmentPos < limit) {
          result = result * 31 + bytes[segmentPos]
          segmentPos++
        }
        segmentOffset = nextSegmentOffset
      }
      cachedHashCode = result
    }
    return result
  }

  /**
   * Each segment's slice goes to the digest in order, so the hash covers the logical bytes without
   * a copy.
   */
  override fun digest(algorithm: String): ByteString {
    val messageDigest = MessageDigest.getInstance(algorithm)
    var segmentOffset = 0
    segments.forEachIndexed { s, bytes ->
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      messageDigest.update(bytes, segmentPos, nextSegmentOffset - segmentOffset)
      segmentOffset = nextSegmentOffset
    }
    val digestBytes = messageDigest.digest()
    return ByteString(digestBytes)
  }

  override fun internalSize() = directory[segments.size - 1]

  override fun hex() = asByteString().hex()

	override fun internalArray() = toByteArray()

  /**
   * Example with directory [5, 8, 2, 0]: pos 6 falls in segment 1, whose logical start is 5 and
   * array start is 0, so the result is segments[1][1].
   */
  override fun getByte(pos: Int): Byte {
    checkOffsetAndCount((directory[segments.size - 1]).toLong(), pos.toLong(), 1L)
    val segmentIndex = segmentIndexFor(pos)
    val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
    val segmentPos = directory[segments.size + segmentIndex]
    val segmentBytes = segments[segmentIndex]
    return segmentBytes[pos - segmentOffset + segmentPos]
  }

  override fun toString() = asByteString().toString()
  
  /**
   * Each overlapping slice goes to other.rangeEqualsArray, and the loop stops at the first
   * mismatch. That call handles other's own bounds.
   */
  override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
    if (offset < 0 || offset > size - byteCount) return false
  
    val end = offset + byteCount
  
    // Pick out just the segments we need.
    val segmentIndex = segmentIndexFor(offset)
    var pos = offset
    var otherPos = otherOffset
    var i = segmentIndex
    while (pos < end) {
      val segmentOffset = if (i == 0) 0 else directory[i - 1]
      val segmentSize = directory[i] - segmentOffset
      val segmentPos = directory[segments.size + i]
  
      val size = minOf(end, segmentOffset + segmentSize) - pos
      if (!other.rangeEqualsArray(otherPos, segments[i], segmentPos + pos - segmentOffset, size)) {
        return false
      }
  
      otherPos += size
      pos += size
      i++
    }
  
    return true
  }
  
  /**
   * Both ranges are bounds-checked up front. Each slice is then compared with arrayRangeEquals.
   */
  override fun rangeEqualsArray(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int
  ): Boolean {
    if (offset < 0 ||
      offset > size - byteCount ||
      otherOffset < 0 ||
      otherOffset > other.size - byteCount
    ) return false
    
    val end = offset + byteCount
  
    // Pick out just the segments we need.
    val segmentIndex = segmentIndexFor(offset)
    var pos = offset
    var otherPos = otherOffset
    var i = segmentIndex
    while (pos < end) {
      val segmentOffset = if (i == 0) 0 else directory[i - 1]
      val segmentSize = directory[i] - segmentOffset
      val segmentPos = directory[segments.size + i]
  
      val size = minOf(end, segmentOffset + segmentSize) - pos
      if (!arrayRangeEquals(
          segments[i], segmentPos + pos - segmentOffset, other, otherPos, size
        )
      )
        return false
  
      otherPos += size
      pos += size
      i++
    }
  
    return true
  }
  
  /**
   * Copies every byte into a new ByteString on each call.
   */
  private fun asByteString() = ByteString(toByteArray())
}

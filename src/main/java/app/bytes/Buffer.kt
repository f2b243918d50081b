package app.bytes

/** Bytes held as a circular list of [Segment]s, from [head] on. */
class Buffer {
  var head: Segment? = null

  private var size = 0L

  fun size(): Long = size

  fun setSize(size: Long) {
    this.size = size
  }

  /** Appends a copy of [byteCount] bytes of [source] from [offset]. */
  fun write(source: ByteArray, offset: Int, byteCount: Int) {
    checkOffsetAndCount(source.size.toLong(), offset.toLong(), byteCount.toLong())
    // The bytes are copied, so later changes to source do not reach the buffer.
    val segment = Segment(source.copyOfRange(offset, offset + byteCount), 0, byteCount, false, true)
    val tail = head?.prev
    // In an empty buffer, the first segment links to itself.
    if (tail == null) {
      segment.prev = segment
      segment.next = segment
      head = segment
    } else {
      tail.push(segment)
    }
    size += byteCount
  }
}

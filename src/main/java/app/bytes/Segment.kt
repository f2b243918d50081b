package app.bytes

/**
 * A piece of a [Buffer]: bytes [pos] until [limit] of [data]. A shared segment's array also
 * belongs to someone else; the owner may write to it. Segments form a circular list.
 */
class Segment(
  val data: ByteArray,
  val pos: Int,
  val limit: Int,
  val shared: Boolean,
  val owner: Boolean
) {
  var prev: Segment? = null
  var next: Segment? = null

  /** Links [segment] in after this one and returns it. */
  fun push(segment: Segment): Segment {
    segment.prev = this
    segment.next = next
    // This segment must already be linked; a lone segment links to itself.
    next!!.prev = segment
    next = segment
    return segment
  }
}

/*
 * Binary-searches an IntArray and uses that search to find which segment of a SegmentedByteString
 * holds a byte position, looked up through the string's directory.
 */
package core.bytes

import app.bytes.SegmentedByteString

internal fun IntArray.binarySearchInts(element: Int, fromIndex: Int, toIndex: Int): Int {
  var low = fromIndex
  var high = toIndex - 1

  while (low <= high) {
    val mid = (low + high) ushr 1
    val midVal = this[mid]

    when {
      midVal < element -> low = mid + 1
      midVal > element -> high = mid - 1
      else -> return mid
    }
  }

  // A miss returns −(insertion point + 1), which is negative even when the insertion point is 0.
  return -(low + 1)
}

/**
 * Returns the index of the segment that contains `pos`.
 */
internal fun SegmentedByteString.segmentIndexFor(pos: Int): Int {
  // The search looks for pos + 1. For a directory [3, 7], pos 2 hits index 0. For pos 3, the
  // search misses with insertion point 1, and inv() turns that miss back into 1.
  val i = directory.binarySearchInts(pos + 1, fromIndex = 0, toIndex = segments.size)
  return if (i < 0) i.inv() else i
}

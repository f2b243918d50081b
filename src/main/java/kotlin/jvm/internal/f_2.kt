@file:JvmName("f_2")

package kotlin.jvm.internal

import java.lang.reflect.Array as ReflectArray

/*
 * Shared empty array returned for empty collections.
 */
private val a = arrayOfNulls<Any>(0)

/*
 * Returns an object array holding the elements of given collection `collection`.
 *
 * If specified collection is empty then a shared empty array gets returned.
 *
 * If specified collection is not empty then either an array fully filled with collection elements is returned or a resulting array is filled with each collection element
 * produced by collection iterator until the iterator is exhausted. The array grows when the iterator yields more elements than the collection size
 * and is trimmed when it yields fewer.
 *
 * @param collection A collection to return elements of.
 */
fun <T> a(collection: Collection<T>): Array<Any?> {
    // An empty collection never allocates and always gets the shared array `a`.
    val size = collection.size
    if (size == 0) return a
    val iterator = collection.iterator()
    // The iterator can yield nothing even when `size` is non-zero, so this is treated like an
    // empty collection.
    if (!iterator.hasNext()) return a
    var result = arrayOfNulls<Any>(size)
    var index = 0
    result[index++] = iterator.next()
    while (index < result.size) {
        // The iterator yielded fewer elements than `size`, so the result is trimmed to the count
        // actually read.
        if (!iterator.hasNext()) return result.copyOf(index)
        result[index++] = iterator.next()
    }
    // The iterator yielded exactly `size` elements, so the array is returned without copying.
    if (!iterator.hasNext()) return result
    // Grows by about half: index 10 gives (31 ushr 1) = 15. Using ushr treats the product as
    // unsigned, so this stays correct while 3 * index + 1 fits in 32 bits.
    var newSize = (index * 3 + 1).ushr(1)
    // Past that range the result is no larger than index, so growth is capped at Int.MAX_VALUE -
    // 2.
    if (newSize <= index) {
        // Already at the cap, there is no room to grow.
        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
        newSize = Int.MAX_VALUE - 2
    }
    result = result.copyOf(newSize)
    while (true) {
        result[index++] = iterator.next()
        // The array is full. It grows only if the iterator still has elements, otherwise it is
        // returned as is.
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(index)
        }
    }
}

/*
 * Returns an array containing collection elements and having exactly the same runtime
 * type as a destination array `array` or, if the specified array is large enough to hold all elements, fills it with elements and returns it.
 *
 * If specified collection is empty and destination array is not empty then
 * the first array element gets reset to `null` as an `end of collection` marker.
 *
 * If specified collection is empty and destination array is also empty then destination array gets returned as result.
 * If specified collection is not empty then for each yielded element the destination array gets filled
 * until collection iterator gets exhausted.
 * If the destination array has room left after the last collection element, the array element following
 * the last collection element used gets reset to `null` as an `end of collection` marker.
 *
 * If destination array is not large enough then a resulting array containing all the collection elements is returned and its type is exactly the same as `array`'s type.
 *
 * @param collection A collection to return elements of.
 * @param array A destination array for collection elements. Contents of specified array are going to be modified.
 */
@Suppress("UNCHECKED_CAST")
fun <T> b(collection: Collection<T>, array: Array<out T>): Array<out T> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            (array as Array<T?>)[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) {
            (array as Array<T?>)[0] = null
        }
        return array
    }
    // The caller's array is reused when it can hold `size` elements. Otherwise a new one is made
    // with the same component type, so the result type matches `array`.
    var destination = if (size <= array.size) array as Array<Any?>
    else ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var index = 0
    destination[index++] = iterator.next()
    while (index < destination.size) {
        if (!iterator.hasNext()) {
            // Elements went into the caller's array with room left, so `index` is in range and the
            // next slot gets the `null` end marker.
            if (destination === array) {
                destination[index] = null
                return array
            }
            // The new array has exactly `size` slots, so it is trimmed to the `index` elements
            // read.
            return destination.copyOf(index) as Array<out T>
        }
        destination[index++] = iterator.next()
    }
    // Exactly filled, so no end marker is written, even into the caller's array.
    if (!iterator.hasNext()) return destination as Array<out T>
    // Same growth as in `a`: index 10 grows to 15, capped at Int.MAX_VALUE - 2.
    var newSize = (index * 3 + 1).ushr(1)
    if (newSize <= index) {
        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
        newSize = Int.MAX_VALUE - 2
    }
    // copyOf keeps the runtime component type, so the grown array still matches `array`'s type.
    destination = destination.copyOf(newSize)
    while (true) {
        destination[index++] = iterator.next()
        if (index >= destination.size) {
            if (!iterator.hasNext()) return destination as Array<out T>
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            destination = destination.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (destination === array) {
                destination[index] = null
                return array
            }
            // The grown array is trimmed to the elements actually read.
            return destination.copyOf(index) as Array<out T>
        }
    }
}

/*
 * Collection helpers: null-skipping adds, element-to-index maps, list compaction and hash
 * containers presized from an expected count.
 */
package app.util

fun MutableCollection<Any?>.addIfNotNull(o: Any?) {
    if (o != null) {
        add(o)
    }
}

private fun hashCapacity(expectedSize: Int): Int {
    // Example: 9 expected gives 9 + 3 + 1 = 13; any count below 3 gives 3.
    return if (expectedSize < 3) 3 else expectedSize + expectedSize / 3 + 1
}

/**
 * Sizes 0 and 1 return new immutable lists; larger ones are trimmed and returned as the same list.
 */
fun <T> ArrayList<T>.compactList(): List<T> = when (size) {
    0 -> emptyList()
    1 -> listOf(first())
    else -> {
        trimToSize()
        this
    }
}

fun <T> Iterable<T>.associateWithIndex(): Map<T, Int> =
    LinkedHashMap<T, Int>().apply {
        // A repeated element keeps its last index.
        this@associateWithIndex.forEachIndexed { index, key ->
            put(key, index)
        }
    }

fun <K, V> newHashMap(expectedSize: Int): HashMap<K, V> = HashMap(hashCapacity(expectedSize))

fun <T> newHashSet(expectedSize: Int): HashSet<T> = HashSet(hashCapacity(expectedSize))

fun <T> newLinkedHashSet(expectedSize: Int): LinkedHashSet<T> =
    LinkedHashSet(hashCapacity(expectedSize))

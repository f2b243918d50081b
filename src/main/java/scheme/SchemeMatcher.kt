package scheme

/** URI schemes compare without regard to case (RFC 3986). */
object SchemeMatcher {

    /**
     * A null scheme never matches, since expected is the receiver.
     */
    fun matches(scheme: String?, expected: String): Boolean = expected.equals(scheme, ignoreCase = true)
}

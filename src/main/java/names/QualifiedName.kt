package names

/** A dotted name such as kotlin.Int. */
data class QualifiedName(val name: String) {
    /**
     * Gives the bare name, so string templates show it unchanged.
     */
    override fun toString(): String = name
}

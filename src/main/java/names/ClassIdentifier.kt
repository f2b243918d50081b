package names

/**
 * A class named by its package and its name inside the package, where a nested class is
 * Outer.Nested.
 */
data class ClassIdentifier(val packageName: String, val relativeName: String) {
    /** The class that this one is nested in, or null for a top-level class. */
    fun getOuter(): ClassIdentifier? =
        if ('.' in relativeName) ClassIdentifier(packageName, relativeName.substringBeforeLast('.')) else null

    /**
     * A name with no dot gives an empty package and the whole name as the class: kotlin.Int gives
     * kotlin and Int.
     */
    companion object {
        /** The top-level class of a qualified name. */
        @JvmStatic
        fun fromName(name: QualifiedName): ClassIdentifier =
            ClassIdentifier(name.name.substringBeforeLast('.', ""), name.name.substringAfterLast('.'))
    }
}

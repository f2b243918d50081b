package app.names

/** A simple (not dotted) name of a declaration. */
data class Name(val identifier: String) {
    /**
     * Prints the bare identifier instead of the data-class form.
     */
    override fun toString(): String = identifier
}

/*
 * Primitive types with their Kotlin type names; TYPES holds all seven entries.
 */
package builtins

enum class PrimitiveType(val typeName: String) {
    CHAR("Char"), BYTE("Byte"), SHORT("Short"), INT("Int"), FLOAT("Float"), LONG("Long"), DOUBLE("Double");

    companion object {
        @JvmField
        val TYPES: Set<PrimitiveType> = entries.toSet()
    }
}

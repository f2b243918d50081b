package builtins

import names.QualifiedName

object BuiltInNames {
    /**
     * Prefixes the type name with kotlin., e.g. INT gives kotlin.Int.
     */
    fun primitiveName(type: PrimitiveType): QualifiedName = QualifiedName("kotlin." + type.typeName)

    /** A name that is not yet checked to be a valid qualified name. */
    class UnsafeName(private val name: String) {
        fun toSafe(): QualifiedName = QualifiedName(name)
    }

    object Names {
        val string = UnsafeName("kotlin.String")
        val _boolean = UnsafeName("kotlin.Boolean")
        val _enum = UnsafeName("kotlin.Enum")
    }
}

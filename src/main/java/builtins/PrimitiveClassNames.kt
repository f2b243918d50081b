/*
 * Builds one set of class identifiers from every primitive type's name plus the string, boolean
 * and enum names; both accessors return that same set.
 */
package builtins

import names.ClassIdentifier

object PrimitiveClassNames {
    private val classNamesSet = (PrimitiveType.TYPES.map { BuiltInNames.primitiveName(it) } + BuiltInNames.Names.string.toSafe() + BuiltInNames.Names._boolean.toSafe() + BuiltInNames.Names._enum.toSafe()).map(ClassIdentifier::fromName).toSet()

    fun allClassNames(): Set<ClassIdentifier> = classNamesSet

    fun classNames(): Set<ClassIdentifier> = classNamesSet
}

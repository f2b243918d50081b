package descriptors

import names.ClassIdentifier
import types.SimpleType

/** Something declared in code: a module, a class, a member. */
interface DeclarationDescriptor

/**
 * A class declaration; its identifier is null only for local classes.
 */
interface ClassDescriptor : DeclarationDescriptor {
    /** The type of the class with its own type parameters as arguments. */
    val defaultType: SimpleType

    val isCompanionObject: Boolean

    /** Null for a class that is local to a function. */
    val classIdentifier: ClassIdentifier?
}

/**
 * A marker with no members beyond DeclarationDescriptor.
 */
interface ModuleDescriptor : DeclarationDescriptor

/** Hands out the declarations of a package. */
interface DeclarationProvider

package types

/**
 * Has no members; SimpleType and other kinds extend it.
 */
interface KotlinType

/** A type that is not a flexible (platform) type. */
interface SimpleType : KotlinType

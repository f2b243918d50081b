package platform

/** Adds the members that a platform gives built-in classes. */
interface AdditionalClassPartsProvider

/** Hides the built-in declarations that a platform leaves out. */
interface PlatformDependentDeclarationFilter

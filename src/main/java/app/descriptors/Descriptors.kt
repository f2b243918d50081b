package app.descriptors

/** Something declared in code: a class, a function, a variable. */
interface DeclarationDescriptor

/**
 * These interfaces only group declaration kinds; isExpect is their one member.
 */
interface ClassifierDescriptor : DeclarationDescriptor

interface ClassifierDescriptorWithTypeParameters : ClassifierDescriptor {
    /** True for an `expect` declaration that a platform module completes. */
    val isExpect: Boolean
}

interface FunctionDescriptor : DeclarationDescriptor

interface VariableDescriptor : DeclarationDescriptor

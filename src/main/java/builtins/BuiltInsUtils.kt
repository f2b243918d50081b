/*
 * True for a companion object whose outer class identifier is one of PrimitiveClassNames' class
 * names.
 */
package builtins

import descriptors.ClassDescriptor

import resolution.DescriptorChecks

import resolve.classIdentifierOf

fun PrimitiveClassNames.isSpecialClass(classDescriptor: ClassDescriptor): Boolean =
    DescriptorChecks.isCompanionObject(classDescriptor) && classNames().contains(classIdentifierOf(classDescriptor)?.getOuter())

/*
 * Hands back the descriptor's own classIdentifier, which may be null.
 */
package resolve

import descriptors.ClassDescriptor
import names.ClassIdentifier

fun classIdentifierOf(classDescriptor: ClassDescriptor): ClassIdentifier? = classDescriptor.classIdentifier

/*
 * Exposes one class descriptor through a read-only classifier property.
 */
package typecontext

import descriptors.ClassDescriptor

interface ClassifierHolder {
    val classifier: ClassDescriptor
}

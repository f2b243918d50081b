/*
 * True only for a non-null class descriptor flagged as a companion object; null gives false.
 */
package resolution

import descriptors.ClassDescriptor
import descriptors.DeclarationDescriptor

object DescriptorChecks {
    @JvmStatic
    fun isCompanionObject(descriptor: DeclarationDescriptor?): Boolean =
        descriptor is ClassDescriptor && descriptor.isCompanionObject
}

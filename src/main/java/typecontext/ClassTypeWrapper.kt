/*
 * Wraps a class descriptor as a classifier holder, deriving equality, hashing, the classifier and
 * the type all from that one descriptor.
 */
package typecontext

import descriptors.ClassDescriptor
import types.SimpleType

open class ClassTypeWrapper(
    private val classDescriptor: ClassDescriptor,
    outer: ClassTypeWrapper?
) : EventBus, ClassifierHolder {

    /**
     * Wrappers are equal exactly when their descriptors are equal, whatever their outer wrapper,
     * which keeps equals consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return classDescriptor == (other as? ClassTypeWrapper)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    /**
     * The given outer wrapper, or this instance when none is given
     */
    private val root: ClassTypeWrapper = outer ?: this

    private val originalDescriptor: ClassDescriptor = classDescriptor

    final override val classifier: ClassDescriptor
        get() {
            return classDescriptor
        }
    /**
     * Re-read from the descriptor's defaultType on every access rather than cached.
     */
    override val type: SimpleType
        get() {
            return classDescriptor.defaultType
        }

    override fun toString(): String {
        return "Class{$type}"
    }
}

/*
 * A receiver context bound to a class descriptor. It returns the given scope provider as its class
 * context and prints as the receiver type followed by the descriptor.
 */
package typecontext

import descriptors.ClassDescriptor
import types.KotlinType
import scopes.ScopeProvider

class ClassReceiverContext(
    private val classDescriptor: ClassDescriptor,
    receiverType: KotlinType,
    private val scopeProvider: ScopeProvider?,
    eventBus: EventBus?
) : ReceiverContextBase(receiverType, eventBus), TypeContext {
    override fun getClassContext(): ScopeProvider? = scopeProvider
    override fun toString(): String {
        return "${type}: Ctx { $classDescriptor }"
    }
}

/*
 * A receiver context bound to any declaration descriptor. It returns the given scope provider as
 * its class context, and its string form shows only the descriptor, without the receiver type.
 */
package typecontext

import descriptors.DeclarationDescriptor
import types.KotlinType
import scopes.ScopeProvider

class DeclarationReceiverContext(
    val declarationDescriptor: DeclarationDescriptor,
    receiverType: KotlinType,
    private val scopeProvider: ScopeProvider?,
    eventBus: EventBus?
) : ReceiverContextBase(receiverType, eventBus), TypeContext {
    override fun getClassContext(): ScopeProvider? {
        return scopeProvider
    }

    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}

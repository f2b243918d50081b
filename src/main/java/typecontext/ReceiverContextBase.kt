package typecontext

import types.KotlinType

/** A receiver of [type]; [original] is the receiver this one was made from, if any. */
abstract class ReceiverContextBase(
    override val type: KotlinType,
    val original: EventBus?
) : EventBus

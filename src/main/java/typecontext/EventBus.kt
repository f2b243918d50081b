package typecontext

import types.KotlinType

/** A value that member calls are made on; [type] is its type. */
interface EventBus {
    /**
     * Never null: every receiver has a type.
     */
    val type: KotlinType
}

package reflect.calls

/** The number of arguments that [Caller.call] expects. */
internal val Caller.arity: Int
    get() = parameterTypes.size

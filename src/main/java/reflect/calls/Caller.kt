package reflect.calls

import java.lang.reflect.Member
import java.lang.reflect.Type

/**
 * Invokes a reflected [member] with an argument array whose size must match the caller's arity.
 */
internal interface Caller {
    val member: Member
    val returnType: Type
    val parameterTypes: List<Type>

    fun call(args: Array<Any?>): Any?

    object ArgumentValidator {
        // Fails with IllegalArgumentException when the argument count differs from the caller's
        // arity.
        fun checkArguments(caller: Caller, args: Array<Any?>) {
            require(caller.arity == args.size) { "Callable expects ${caller.arity} arguments, but ${args.size} were provided." }
        }
    }
}

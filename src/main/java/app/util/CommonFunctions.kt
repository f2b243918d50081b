/*
 * Holds shared function values backed by singleton objects, so each identity, always-true, null
 * and no-op function is one reused instance. Only alwaysTrueFunction and noOpFunction3 can be used
 * outside this object; the rest are private.
 */
package app.util

/**
 * For common lambda functions used in the codebase.
 */
object CommonFunctions {
    private val identityFunction: (Any?) -> Any? = IdentityFunction
    /**
     * The argument is ignored, so it accepts every value, null included.
     */
    val alwaysTrueFunction: (Any?) -> Boolean = AlwaysTrueFunction
    private val nullFunction: (Any?) -> Nothing? = NullFunction
    private val noOpFunction1: (Any?) -> Unit = NoOpFunction1
    private val noOpFunction2: (Any?, Any?) -> Unit = NoOpFunction2
    val noOpFunction3: (Any?, Any?, Any?) -> Unit = NoOpFunction3

    private object IdentityFunction : (Any?) -> Any? {
        override fun invoke(p1: Any?): Any? {
            return p1
        }
    }

    private object AlwaysTrueFunction : (Any?) -> Boolean {
        override fun invoke(p1: Any?): Boolean {
            return true
        }
    }

    /**
     * Nothing? allows only null, so this function fits wherever any nullable result type is
     * expected.
     */
    private object NullFunction : (Any?) -> Nothing? {
        override fun invoke(p1: Any?): Nothing? {
            return null
        }
    }

    private object NoOpFunction1 : (Any?) -> Unit {
        override fun invoke(p1: Any?) {
            return Unit
        }
    }

    private object NoOpFunction2 : (Any?, Any?) -> Unit {
        override fun invoke(p1: Any?, p2: Any?) {
            return Unit
        }
    }

    private object NoOpFunction3 : (Any?, Any?, Any?) -> Unit {
        override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
            return Unit
        }
    }
}

package typecontext

import scopes.ScopeProvider

/** A receiver brought in by a context declaration. */
interface TypeContext {
    /**
     * Nullable: callers must handle a context with no scope.
     */
    fun getClassContext(): ScopeProvider?
}

/*
 * Merges two collections into an insertion-ordered set with no duplicates, and keeps only scopes
 * that are non-null and not Scope.Empty.
 */
package app.util.collections

import app.scopes.Scope
import app.scopes.ScopeSet
import java.util.LinkedHashSet

object CollectionUtils {
    @JvmStatic
    fun <T> concat(a: Collection<T>?, b: Collection<T>): Collection<T>? {
        if (b.isEmpty()) {
            return a
        } else if (a == null) {
            return b
        }
        val result: MutableCollection<T>
        // If a is a LinkedHashSet, it is extended in place and returned. Any other a is copied
        // first, so [x, y, x] plus [y, z] gives [x, y, z].
        result = if (a is LinkedHashSet<*>) {
            a as LinkedHashSet<T>
        } else {
            LinkedHashSet(a)
        }
        result.addAll(b)
        return result
    }

    @JvmStatic
    fun filterScopes(scopes: Iterable<Any?>): ScopeSet {
        val result = ScopeSet()
        for (o in scopes) {
            val scope = o as Scope?
            if ((scope != null) && (scope !== Scope.Empty)) {
                result.add(o)
            }
        }
        return result
    }
}

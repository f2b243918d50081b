package app.util

fun Throwable.isProcessCanceled(): Boolean {
    // Matches the exception type or any of its superclasses by canonical name.
    var c: Class<*>? = javaClass
    while (c != null) {
        if (c.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
            return true
        }
        c = c.superclass
    }
    return false
}

/**
 * Never returns; the RuntimeException return type lets callers write throw e.throwUnchecked().
 */
fun Throwable.throwUnchecked(): RuntimeException = throw this

/*
 * Returns the given string itself as a CharSequence, with no copy or change.
 */
package app.ui

internal object IdentityStringTransform : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = it
}

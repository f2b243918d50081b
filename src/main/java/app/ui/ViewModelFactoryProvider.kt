/*
 * Supplies a ViewModelProvider.Factory when invoked, preferring the lazily resolved owner's
 * default factory and falling back to the fragment's default.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val lazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory by {
    /**
     * Owner is resolved on invocation, not at construction.
     */
    val owner: ViewModelStoreOwner = lazy.value
    if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
    else fragment.defaultViewModelProviderFactory
}

/*
 * Returns the lazy owner's ViewModelStore, resolving the owner at first invoke.
 */
package app.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val lazy: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore by { lazy.value.viewModelStore }

/*
 * Wraps a producer function; each invoke calls it directly.
 */
package app.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider(private val producer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner by producer

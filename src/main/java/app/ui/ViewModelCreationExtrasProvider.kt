/*
 * Picks creation extras for a view model: the producer's result if it gives one, else the owner's
 * defaults, else an empty set.
 */
package app.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(
    private val extrasProducer: (() -> Any?)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extensionsFromProducer = extrasProducer?.invoke() as CreationExtras?
        if (extensionsFromProducer != null) {
            return extensionsFromProducer
        }
        // The owner is resolved here only when the producer is absent or returns null.
        val owner = ownerLazy.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}

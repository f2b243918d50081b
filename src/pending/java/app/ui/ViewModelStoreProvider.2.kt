package app.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> Any?
) : () -> ViewModelStoreOwner {
    /**
     * The cast throws ClassCastException if the producer returns null or a non-owner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}

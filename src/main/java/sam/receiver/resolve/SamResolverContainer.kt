/*
 * Keeps the given SamWithReceiverResolver instances and one StorageCache, created from the storage
 * manager when the container is constructed.
 */
package sam.receiver.resolve

import storage.StorageCache
import storage.StorageManager

class SamResolverContainer(
    storageManager: StorageManager,
    samWithReceiverResolvers: Iterable<SamWithReceiverResolver>
) : SamResolverProvider {
    private val resolvers = samWithReceiverResolvers
    private val storageCache: StorageCache = storageManager.createCache()
}

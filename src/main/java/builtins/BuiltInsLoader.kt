/*
 * Declares how a built-ins DeclarationProvider is created and finds one implementation of this
 * interface at runtime through java.util.ServiceLoader. The companion caches the first provider
 * found, using the interface's own class loader, and getLoader returns it.
 */
package builtins

import descriptors.DeclarationProvider
import descriptors.ModuleDescriptor

import platform.AdditionalClassPartsProvider
import platform.PlatformDependentDeclarationFilter

import storage.StorageManager

import java.util.ServiceLoader

interface BuiltInsLoader {
    fun createProvider(
        storageManager: StorageManager,
        moduleDescriptor: ModuleDescriptor,
        classDescriptors: java.lang.Iterable<*>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        useFallback: Boolean
    ): DeclarationProvider

    companion object {
        /**
         * PUBLICATION mode lets racing threads each run the lookup while all of them see one
         * published result; when no implementation is found the exception propagates and the next
         * call tries again.
         */
        private val instance by lazy(LazyThreadSafetyMode.PUBLICATION) {
            val loader = ServiceLoader.load(
                BuiltInsLoader::class.java, BuiltInsLoader::class.java.getClassLoader()
            ).firstOrNull()
                ?: throw IllegalStateException(
                    "No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager"
                )
            loader
        }

        fun getLoader(): BuiltInsLoader {
            return instance
        }
    }
}

/*
 * BuiltIns on a storage manager named DefaultBuiltIns; the constructor creates the module unless
 * told not to, and INSTANCE is a shared default.
 */
package builtins

import storage.NamedStorageManager

class DefaultBuiltIns(
    createBuiltInsModule: Boolean = true
) : BuiltIns(NamedStorageManager("DefaultBuiltIns")) {

    init {
        if (createBuiltInsModule) {
            createModule(false)
        }
    }

    companion object {
        @JvmStatic
        val INSTANCE = DefaultBuiltIns()
    }
}

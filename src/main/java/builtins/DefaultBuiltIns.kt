/*
 * Built-ins backed by a lock-based storage manager. getInstance returns one eagerly built object
 * whose module was created in init.
 */
package builtins

import storage.LockBasedStorageManager

public class DefaultBuiltIns(publicsBuiltinsModule: Boolean = true) : KotlinBuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {
    init {
        if (publicsBuiltinsModule) {
            createBuiltInsModule(false)
        }
    }

    public companion object {
        private val Instance: DefaultBuiltIns = DefaultBuiltIns()

        public fun getInstance(): DefaultBuiltIns = Instance
    }
}

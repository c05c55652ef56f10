/*
 * Creates its memoized ClassId-to-ResolverValue cache from the given storage manager at
 * construction, and keeps the receiver resolver list.
 */
package sam

import names.ClassId
import storage.MemoizedFunction
import storage.StorageManager
import types.ResolverValue

public class SamResolverStorage public constructor(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<Any>
) : SamResolver {
    private final val cache: MemoizedFunction<ClassId, ResolverValue>

    init {
        this.cache = storageManager.createCache()
    }

}

package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods and implementations for {@link Pools}.
 */
public final class FactoryPools {

    /**
     * One shared no-op resetter serves every type, since reset never touches its argument.
     */
    private static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Poolable pools get no reset step; the wrapper only flips their released flag.
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(Pools.Pool<T> pool, Factory<T> factory) {
        return wrapPool(pool, factory, FactoryPools.<T>emptyResetter());
    }

    private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new PoolWrapper<>(pool, factory, resetter);
    }

    private static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds for any T because the no-op reset never reads its argument.
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Creates a non thread safe resource pool with the given factory and max size.
     */
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int maxPoolSize, Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(maxPoolSize), factory);
    }

    /**
     * Creates a thread safe resource pool with the given factory and max size.
     */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int maxPoolSize,
                                                                             Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }

    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    /**
     * Idle lists are held in a synchronized pool of up to maxSize, and each list is cleared on
     * release, so an acquired list starts empty.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int maxSize) {
        Pools.Pool<List<T>> sentinelPool = new Pools.SynchronizedPool<List<T>>(maxSize);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> instance) {
                // Clearing keeps the list itself but drops its elements, so pooled lists hold no
                // references to old items.
                instance.clear();
            }
        };
        return wrapPool(sentinelPool, factory, resetter);
    }

    /**
     * Creates new instances for a pool.
     *
     * @param <T> The type of object to create.
     */
    public interface Factory<T> {
        /**
         * Creates a new instance.
         */
        T create();
    }

    /**
     * Called when an instance is released back into the pool.
     *
     * @param <T> The type of object that will be reset.
     */
    public interface Resetter<T> {
        /**
         * Resets the given object.
         */
        void reset(T object);
    }

    /**
     * A simple interface describing items that can be collected in a {@link Pools.Pool}.
     */
    public interface Poolable {
        /**
         * Returns the {@link Releaser} for this object.
         */
        Releaser getReleaser();
    }

    /**
     * Wraps a pool so acquire never hands back null while the factory returns non-null objects,
     * and tracks the released state of Poolable items.
     */
    private static final class PoolWrapper<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        PoolWrapper(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty pool returns null, so a fresh object is built on demand.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Clearing the flag lets throwIfReleased pass while the caller holds the object.
            if (result instanceof Poolable) {
                ((Poolable) result).getReleaser().setReleased(false /*isReleased*/);
            }
            return (T) result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set first so any later use of a released object fails in
            // throwIfReleased.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaser().setReleased(true /*isReleased*/);
            }
            resetter.reset(instance);
            // The object is reset and flagged even when a full pool drops it and this returns
            // false.
            return pool.release(instance);
        }
    }
}

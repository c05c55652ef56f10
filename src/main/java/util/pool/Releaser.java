package util.pool;

/**
 * Used with utility methods in {@link FactoryPools} to debug use after release
 * errors.
 */
public abstract class Releaser {
    /**
     * The private constructor keeps subclasses to nested classes, so only this file can build
     * releasers.
     */
    private Releaser() {
    }

    /**
     * Returns a new releaser.
     */
    public static Releaser create() {
        return new DefaultReleaser();
    }


    /**
     * Throws an {@link IllegalStateException} if this releaser has been released.
     */
    public abstract void throwIfReleased();

    /**
     * Sets whether or not the releaser has been released.
     *
     * @param isReleased {@code true} if released and {@code false} otherwise.
     */
    abstract void setReleased(boolean isReleased);

    // Only private classes can extend Releaser.
    private static class DefaultReleaser extends Releaser {
        /**
         * Volatile so a release on one thread is seen by throwIfReleased on another.
         */
        private volatile boolean released;

        DefaultReleaser() {
            super();
        }

        @Override
        public void setReleased(boolean isReleased) {
            released = isReleased;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}

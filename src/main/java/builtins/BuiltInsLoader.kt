/*
 * Defines the factory that builds the built-ins package fragment provider, and finds its
 * implementation through java.util.ServiceLoader.
 */
package builtins

import descriptors.Analytics
import descriptors.PackageFragmentProvider
import deserialization.AdditionalClassPartsProvider
import deserialization.ClassDescriptorFactory
import deserialization.PlatformDependentDeclarationFilter
import storage.StorageManager
import java.util.ServiceLoader

interface BuiltInsLoader {
    fun createBuiltIns(
        storageManager: StorageManager,
        module: Analytics,
        classDescriptorFactories: Iterable<ClassDescriptorFactory>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        isAdditionalBuiltInsFeatureSupported: Boolean
    ): PackageFragmentProvider

    companion object {
        /**
         * PUBLICATION lets several threads run the lookup at once, but only the first result is
         * kept. The first provider listed under META-INF/services for this interface, seen through
         * its own class loader, is used. If none is found, the thrown exception leaves the lazy
         * unset, so a later access tries again.
         */
        val instance: BuiltInsLoader by lazy(LazyThreadSafetyMode.PUBLICATION) {
            ServiceLoader.load(
                BuiltInsLoader::class.java,
                BuiltInsLoader::class.java.classLoader
            ).firstOrNull()
                ?: throw IllegalStateException("No BuiltInsLoader implementation was found. " +
                                "Please ensure that the META-INF/services/ is not stripped from " +
                                "your application and that the Java virtual machine is not running " +
                                "under a security manager")
        }
    }
}

package appbase;

import com.landeto.gdm.shared.SharedApplication;

/**
 * Base of the app's Application class.
 */
public abstract class BaseApplication extends SharedApplication {
}

package app.util2;

import android.content.Context;

/**
 * The market the app's resources are shown in: the language tag of their locale (e.g. en-US).
 */
public class ResourceStrings {

    public static String getResourceString(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}

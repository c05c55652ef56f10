package app.ui.theme;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hide the soft input keyboard
     */
    public static void hideSoftInput(Context context, IBinder token) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
    }

    /**
     * Hide the soft input keyboard from a view in its context
     */
    public static void hideSoftInputFromView(View view) {
        KeyboardUtils.hideSoftInput(view.getContext(), view.getWindowToken());
    }

    /**
     * Returns true if the keyboard is opened, false otherwise.
     */
    public static boolean isKeyboardOpen(View view){
        float density = view.getResources().getDisplayMetrics().density;
        // Counts the keyboard as open when the root view is more than 100dp taller than this view.
        // For example, an 840px gap at density 2.625 is 320dp, which counts as open.
        int heightDiff = view.getRootView().getHeight() - view.getHeight();
        float dp = heightDiff / density;

        // The threshold is in dp so the same rule holds at any screen density. A gap of exactly
        // 100dp counts as closed.
        return dp > 100;
    }
}

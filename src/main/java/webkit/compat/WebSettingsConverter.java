/*
 * Converts a platform WebSettings into the compat adapter. The boundary converter returns an
 * object for the settings, which is cast to WebSettingsBoundaryInterface and then wrapped in a
 * WebSettingsAdapter.
 */
package webkit.compat;

import android.webkit.WebSettings;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import androidx.webkit.internal.WebSettingsAdapter;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class WebSettingsConverter {
    private final WebkitToCompatConverterBoundaryInterface converter;

    public WebSettingsConverter(WebkitToCompatConverterBoundaryInterface converter) {
        this.converter = converter;
    }

    public WebSettingsAdapter convert(WebSettings settings) {
        // castToSuppLibClass yields a WebSettingsBoundaryInterface view of the untyped object from
        // convertSettings, which WebSettingsAdapter needs.
        return new WebSettingsAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class, converter.convertSettings(settings)));
    }
}

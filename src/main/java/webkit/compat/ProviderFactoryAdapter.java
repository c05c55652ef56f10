/*
 * Adapts a WebView provider factory boundary object to the ProviderFactory interface. Supported
 * features pass straight through from the delegate. The converter object that the delegate returns
 * is passed to ReflectionBridge.wrap together with WebkitToCompatConverterBoundaryInterface.class,
 * which gives callers a typed handle.
 */
package webkit.compat;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import boundary.ReflectionBridge;

public class ProviderFactoryAdapter implements ProviderFactory {
    WebViewProviderFactoryBoundaryInterface delegate;

    public ProviderFactoryAdapter(WebViewProviderFactoryBoundaryInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getSupportedFeatures() {
        return delegate.getSupportedFeatures();
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return ReflectionBridge.wrap(WebkitToCompatConverterBoundaryInterface.class, delegate.getWebkitToCompatConverter());
    }
}

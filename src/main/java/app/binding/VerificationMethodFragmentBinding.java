/*
 * Holds typed references to the account verification screen, a root frame and the account
 * verification view, with no bound variables. Both inflate methods build it from the
 * verification_method_fragment layout with no parent and without attaching. The one-argument form
 * falls back to the default binding component, while the deprecated form takes one explicitly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landeto.gdm.authui.signin.verification.AccountVerificationView;
import com.landeto.gdm.smartline.R;

public abstract class VerificationMethodFragmentBinding extends ViewDataBinding {
  public final AccountVerificationView accountVerificationView;

  public final FrameLayout rootLayout;

  protected VerificationMethodFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccountVerificationView accountVerificationView, FrameLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountVerificationView = accountVerificationView;
    this.rootLayout = rootLayout;
  }

  public static VerificationMethodFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VerificationMethodFragmentBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.verification_method_fragment, null, false, bindingComponent);
  }

}

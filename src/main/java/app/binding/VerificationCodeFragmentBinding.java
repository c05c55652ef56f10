/*
 * Declares the binding for the verification code screen: a root frame, the second-factor view
 * inside it, and a stored sign-in presenter. The static inflate methods build it from the
 * verification_code_fragment layout with no parent and without attaching. The caller must
 * therefore add the root view to a container itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landeto.gdm.authui.signin.secondfactor.SecondFactorView;
import com.landeto.gdm.smartline.R;

import app.telephony.signin.SignInViewModel;

public abstract class VerificationCodeFragmentBinding extends ViewDataBinding {
  public final FrameLayout rootLayout;

  public final SecondFactorView verificationView;

  protected SignInViewModel mPresenter;

  protected VerificationCodeFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout rootLayout, SecondFactorView verificationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.verificationView = verificationView;
  }

  public abstract void setPresenter(SignInViewModel presenter);

  public static VerificationCodeFragmentBinding inflate(LayoutInflater inflater) {
    // Uses the process-wide default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VerificationCodeFragmentBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.verification_code_fragment, null, false, bindingComponent);
  }

}

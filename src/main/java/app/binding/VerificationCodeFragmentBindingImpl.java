/*
 * Binds the verification code layout, finding the root frame by its tag and the code view by its
 * id. No view expression uses any variable, so executeBindings only clears the pending flags. The
 * presenter setter neither marks a change nor requests a rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.landeto.gdm.smartline.R;

import app.telephony.signin.SignInViewModel;

public class VerificationCodeFragmentBindingImpl extends VerificationCodeFragmentBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The verifyCode view fills slot 1 of a two-slot array; slot 0, the root frame, is found
        // through its binding tag.
        sViewsWithIds.put(R.id.verifyCode, 1);
    }
    private long mDirtyFlags = -1L;

    public VerificationCodeFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private VerificationCodeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (com.landeto.gdm.authui.signin.secondfactor.SecondFactorView) bindings[1]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full rebind, which has nothing to update beyond clearing
                // itself.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // the presenter is only stored; no view expression depends on it
    @Override
    public void setPresenter(SignInViewModel Presenter) {
        this.mPresenter = Presenter;
    }

    // no binding variable id names the presenter, so none is set through here
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags here is what makes hasPendingBindings report false after a pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}

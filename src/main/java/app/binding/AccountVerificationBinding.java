/*
 * Data binding for a layout whose root FrameLayout holds an AccountVerificationView. It binds no
 * variables and observes no fields. Its only state is a dirty flag: invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.landeto.gdm.authui.signin.verification.AccountVerificationView;
import com.landeto.gdm.smartline.R;

public class AccountVerificationBinding extends VerificationMethodFragmentBinding {

    /**
     * Maps the AccountVerificationView id to slot 1 of the two-slot array that mapBindings fills;
     * slot 0 is the root FrameLayout.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.accountVerificationView, 1);
    }

    /**
     * Starts at -1, so hasPendingBindings reports true before the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public AccountVerificationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIds));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and discards the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private AccountVerificationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AccountVerificationView) bindings[1]
            , (FrameLayout) bindings[0]
            );
        // Clears the tag of rootLayout, a superclass field. setRootTag then ties this binding to
        // root, and invalidateAll schedules the first rebind.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
}

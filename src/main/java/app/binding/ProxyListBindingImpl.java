/*
 * Binds the proxy list screen and forwards its ProxyModel to the included toolbar binding.
 * setProxy, called directly or through setVariable, stores the model, sets bit 0x2 and schedules a
 * rebind. executeBindings then copies and clears the flags. If bit 0x2 or the full-rebind bit 0x4
 * is set, it passes the model to the toolbar, then runs the toolbar's own bindings. Bit 0x1
 * records a whole-object change of the toolbar binding, which is observed as local field 0.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.proxy.viewmodel.ProxyModel;

import com.evrarex.proxy.BR;
import com.evrarex.proxy.R;

public class ProxyListBindingImpl extends ProxyListBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: the root in 0, the head_lay include as the toolbar binding in 1, and three
        // id-mapped views in 2 to 4.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"head_lay"},
            new int[] {1},
            new int[] {com.evrarex.proxy.R.layout.head_lay});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.proxy_all, 2);
        sViewsWithIds.put(R.id.txt, 3);
        sViewsWithIds.put(R.id.proxy_list, 4);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ProxyListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProxyListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ToolbarBinding) bindings[1]
            , (com.evrarex.proxy.ui.view.ProxyCheckbox) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Makes the toolbar a child binding so its changes reach onFieldChange as local field 0.
        setContainedBinding(this.toolbarLayout);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x4 and drops any pending 0x2. The 0x6 mask in executeBindings
                // still sends the current proxy to the toolbar.
                mDirtyFlags = 0x4L;
        }
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.proxy is accepted; it matches the id passed to notifyPropertyChanged below.
        if (BR.proxy == variableId) {
            setProxy((ProxyModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProxy(@Nullable ProxyModel Proxy) {
        // The field is assigned before the flag is set, so a pass that sees bit 0x2 also reads the
        // new model.
        this.mProxy = Proxy;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of BR.proxy are notified before the rebind is scheduled.
        notifyPropertyChanged(BR.proxy);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarLayout((ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbarLayout(ToolbarBinding ToolbarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step. A setProxy call after this point
            // sets bit 0x2 again and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProxyModel proxy = mProxy;
        // Mask 0x6 covers a proxy change (0x2) and a full rebind (0x4) but not a toolbar-only
        // change (0x1). With flags 0x1, 0x1 & 0x6 = 0, so the toolbar keeps its model. With flags
        // 0x2, the result is 0x2 and the model is pushed.
        if ((dirtyFlags & 0x6L) != 0) {

            this.toolbarLayout.setProxy(proxy);
        }
        // The toolbar's pending bindings run after it receives the proxy, so it binds with the new
        // model in the same pass.
        executeBindingsOn(toolbarLayout);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

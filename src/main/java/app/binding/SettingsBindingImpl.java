/*
 * Binds the settings screen and drives its included toolbar binding. mapBindings fills a 13-slot
 * array with the root, the head_lay include in slot 1 and eleven id-mapped views, and the private
 * constructor casts them into the parent's fields. Dirty bit 0x4 marks a full rebind and bit 0x1 a
 * whole-object change of the toolbar. executeBindings only clears the flags and runs the toolbar's
 * bindings, because no view of this layout is set from a variable.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.location.SettingViewModel;

import com.evrarex.proxy.BR;
import com.evrarex.proxy.R;

public class SettingsBindingImpl extends SettingsBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots: the root in 0, the toolbar include in 1, and the ids mapped below in 2
        // through 12.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"head_lay"},
            new int[] {1},
            new int[] {com.evrarex.proxy.R.layout.head_lay});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt, 2);
        sViewsWithIds.put(R.id.setting_model, 3);
        sViewsWithIds.put(R.id.setting_auto, 4);
        sViewsWithIds.put(R.id.setting_tcp, 5);
        sViewsWithIds.put(R.id.setting_udp, 6);
        sViewsWithIds.put(R.id.setting_ikev2, 7);
        sViewsWithIds.put(R.id.line, 8);
        sViewsWithIds.put(R.id.txt2, 9);
        sViewsWithIds.put(R.id.setting_about, 10);
        sViewsWithIds.put(R.id.setting_upData, 11);
        sViewsWithIds.put(R.id.setting_privacy, 12);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public SettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for the toolbar. The casts follow the parent's
        // parameter order, not slot order: slot 8 (line) is the second view passed and slot 2
        // (txt) the eleventh.
        super(bindingComponent, root, 1
            , (ToolbarBinding) bindings[1]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (com.evrarex.proxy.ui.view.SettingRadioButton) bindings[4]
            , (com.evrarex.proxy.ui.view.SettingRadioButton) bindings[7]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (com.evrarex.proxy.ui.view.SettingRadioButton) bindings[5]
            , (com.evrarex.proxy.ui.view.SettingRadioButton) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            );
        setContainedBinding(this.toolbarLayout);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root layout's tag, then setRootTag links this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-rebind bit. The toolbar is invalidated right after, so both bindings redo
                // their work on the next pass.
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
        // A toolbar with pending work keeps this binding pending even when its own flags are zero.
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 returns true. A value that is not a SettingViewModel fails the cast,
        // while null passes it.
        if (BR.model == variableId) {
            SettingViewModel model = (SettingViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the lifecycle owner to the toolbar as well, so both bindings observe with the
        // same owner.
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
        // Only BR._all from the toolbar sets bit 0x1 and returns true; any other field id returns
        // false.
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
        synchronized(this) {
            // Clears the flags under the lock, then runs the toolbar's pending bindings outside
            // it.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbarLayout);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

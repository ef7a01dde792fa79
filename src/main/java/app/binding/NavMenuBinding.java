/*
 * Generated-style data binding for the navigation menu layout. A static table gives each menu view
 * id a slot from 1 to 8. The public constructor lets mapBindings fill a nine-slot array from the
 * root view, and the private constructor hands those views to the superclass. No variables or
 * observable fields are bound, so the cycle of invalidateAll, requestRebind and executeBindings
 * only sets and clears a flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrarex.proxy.R;

public class NavMenuBinding extends MenuBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must stay below the array size 9 passed to mapBindings, because slot 0 is
        // reserved for the root view.
        sViewsWithIds.put(R.id.app_name, 1);
        sViewsWithIds.put(R.id.menu_account, 2);
        sViewsWithIds.put(R.id.menu_premium, 3);
        sViewsWithIds.put(R.id.menu_proxy, 4);
        sViewsWithIds.put(R.id.menu_feedback, 5);
        sViewsWithIds.put(R.id.menu_share, 6);
        sViewsWithIds.put(R.id.menu_setting, 7);
        sViewsWithIds.put(R.id.menu_about, 8);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public NavMenuBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    // bindings[0] is the root, the rest are the views registered in sViewsWithIds
    private NavMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: slot 8 (menu_about)
        // goes second and slot 2 (menu_account) goes third.
        super(bindingComponent, root, 0,
                (TextView) bindings[1], (LinearLayout) bindings[8], (LinearLayout) bindings[2],
                (LinearLayout) bindings[5], (LinearLayout) bindings[3], (LinearLayout) bindings[4],
                (LinearLayout) bindings[7], (LinearLayout) bindings[6]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the only flag in the mapping below. Setting it makes
                // hasPendingBindings return true until executeBindings runs.
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all the batch does; no view is updated.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

/*
 * Wires the main drawer layout to its views and to the included menu binding. mapBindings fills a
 * 13-slot array from the root, using sIncludes to put the menu binding in slot 1 and sViewsWithIds
 * for the other views. The private constructor then casts these slots into the parent fields. The
 * menu binding is tracked as local field 0, so its invalidation, pending state, lifecycle owner
 * and execution are forwarded alongside this binding's own dirty flags.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.proxy.viewmodel.VpnViewModel;

import com.evrarex.proxy.BR;
import com.evrarex.proxy.R;

public class MainLayoutBindingImpl extends MainLayoutBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root in slot 0 holds one include, the menu layout, whose binding goes to slot 1.
        // Slots 2 to 12 come from the id map below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"menu"},
            new int[] {1},
            new int[] {com.evrarex.proxy.R.layout.menu});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.menu, 2);
        sViewsWithIds.put(R.id.txt, 3);
        sViewsWithIds.put(R.id.fqa, 4);
        sViewsWithIds.put(R.id.main_change, 5);
        sViewsWithIds.put(R.id.main_flag, 6);
        sViewsWithIds.put(R.id.main_country, 7);
        sViewsWithIds.put(R.id.main_connect, 8);
        sViewsWithIds.put(R.id.lay, 9);
        sViewsWithIds.put(R.id.main_connect_anim, 10);
        sViewsWithIds.put(R.id.time, 11);
        sViewsWithIds.put(R.id.home_ad, 12);
    }

    public MainLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private MainLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for observing the menu binding; the
        // DrawerLayout root comes from slot 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Button) bindings[8]
            , (com.airbnb.lottie.LottieAnimationView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (com.evrarex.proxy.ui.view.CircleImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (MenuBinding) bindings[1]
            , (android.widget.Chronometer) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        this.drawerLayout.setTag(null);
        // Registers the menu binding as a child so its changes reach onFieldChange as local field
        // 0.
        setContainedBinding(this.menuLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 marks a full rebind. Because this runs from the constructor, it replaces
                // the all-ones value the field initializer set.
                mDirtyFlags = 0x4L;
        }
        menuLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the menu binding counts as pending here, even when this binding's own
        // flags are zero.
        if (menuLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id returns true; any other id returns false.
        if (BR.viewModel == variableId) {
            VpnViewModel viewModel = (VpnViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        menuLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMenuLayout((MenuBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMenuLayout(MenuBinding MenuLayout, int fieldId) {
        // Only a whole-object change (BR._all) of the menu binding sets bit 0x1 and counts as
        // handled; any other field id returns false.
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
            // Flags are cleared under the lock before the menu's bindings run, so anything flagged
            // during that run stays pending for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(menuLayout);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

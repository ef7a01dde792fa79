/*
 * Maps layouts to binding classes both ways. getDataBinder picks the binding for a layout id after
 * checking the root's tag, getLayoutId turns such a tag back into the id, and convertBrIdToString
 * names the BR ids. Seven layouts appear in both methods, so adding a layout means adding it to
 * each. collectDependencies returns no other mappers, so this mapper resolves only these layouts.
 */
package com.evrarex.proxy;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.binding.ConnectAnimBindingImpl;
import app.binding.MainLayoutBindingImpl;
import app.binding.NavMenuBinding;
import app.binding.ProxyListBindingImpl;
import app.binding.SettingsBindingImpl;
import app.binding.TabsBindingImpl;
import app.binding.ToolbarBindingImpl;

/** Per-module mapper, as the Android Gradle plugin generates it: layout id -> binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each branch checks the id, then the tag, then builds the binding; activity_main's root
        // must carry the tag "layout/activity_main_0".
        if (layoutId == R.layout.activity_main) {
            checkTag(view, "activity_main");
            return new MainLayoutBindingImpl(component, view);
        }
        if (layoutId == R.layout.menu) {
            checkTag(view, "menu");
            return new NavMenuBinding(component, view);
        }
        if (layoutId == R.layout.head_lay) {
            checkTag(view, "head_lay");
            return new ToolbarBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_launch) {
            checkTag(view, "activity_launch");
            return new ConnectAnimBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_proxy) {
            checkTag(view, "activity_proxy");
            return new ProxyListBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_setting) {
            checkTag(view, "activity_setting");
            return new SettingsBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_vpn_list) {
            checkTag(view, "activity_vpn_list");
            return new TabsBindingImpl(component, view);
        }
        // Returns null for any other layout id.
        return null;
    }

    /** The root of a bound layout carries the tag layout/<name>_0; anything else is a wrong view. */
    private static void checkTag(View view, String name) {
        Object tag = view.getTag();
        // A view with no tag fails too, and the message reads "Received: null".
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
    }

    /**
     * The view-array form is used for layouts with several roots; none of these has one, so it
     * always returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gets 0, the same as an unknown tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_main_0": return R.layout.activity_main;
            case "layout/menu_0": return R.layout.menu;
            case "layout/head_lay_0": return R.layout.head_lay;
            case "layout/activity_launch_0": return R.layout.activity_launch;
            case "layout/activity_proxy_0": return R.layout.activity_proxy;
            case "layout/activity_setting_0": return R.layout.activity_setting;
            case "layout/activity_vpn_list_0": return R.layout.activity_vpn_list;
            default: return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The reverse of BR: for example, 3 gives "viewModel"; 1, 2 and any other id give null.
        switch (localId) {
            case BR._all: return "_all";
            case BR.viewModel: return "viewModel";
            case BR.model: return "model";
            case BR.proxy: return "proxy";
            default: return null;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new empty list on each call.
        return new ArrayList<>();
    }
}

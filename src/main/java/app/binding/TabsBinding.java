/*
 * Declares the tabs screen binding: an included toolbar binding, a material TabLayout, a
 * NoScrollViewPager and a SwipeRefreshLayout. These are stored from the views a subclass passes
 * in, with tab, viewpager and vpnRefresh renamed to tabLayout, viewPager and refreshLayout.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.evrarex.proxy.ui.view.NoScrollViewPager;

public abstract class TabsBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final NoScrollViewPager viewPager;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  public TabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarBinding toolbarLayout, TabLayout tab, NoScrollViewPager viewpager,
      SwipeRefreshLayout vpnRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarLayout = toolbarLayout;
    this.tabLayout = tab;
    this.viewPager = viewpager;
    this.refreshLayout = vpnRefresh;
  }
}

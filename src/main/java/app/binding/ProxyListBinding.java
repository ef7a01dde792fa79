/*
 * Declares the proxy list screen binding: an included toolbar binding, a ProxyCheckbox, a
 * RecyclerView and a bindable ProxyModel variable. A subclass passes the located views to the
 * constructor and must implement setProxy, which stores the model so it can be handed on when
 * bindings execute.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.proxy.viewmodel.ProxyModel;

import com.evrarex.proxy.ui.view.ProxyCheckbox;

public abstract class ProxyListBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final ProxyCheckbox proxyCheckBox;

  @NonNull
  public final RecyclerView proxyList;

  /**
   * Written by setProxy and read at the start of each executeBindings pass.
   */
  @Bindable
  public ProxyModel mProxy;

  public ProxyListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarBinding toolbarLayout, ProxyCheckbox proxyAll, RecyclerView proxyList,
      TextView txt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarLayout = toolbarLayout;
    this.proxyCheckBox = proxyAll;
    this.proxyList = proxyList;
  }

  public abstract void setProxy(@Nullable ProxyModel proxy);
}

package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the navigation menu layout. menuItem1..7 follow the menu's slot order: account,
 * premium, proxy, feedback, share, setting, about.
 */
public abstract class MenuBinding extends ViewDataBinding {
  @NonNull
  public final TextView appName;

  @NonNull
  public final LinearLayout menuItem1;

  @NonNull
  public final LinearLayout menuItem2;

  @NonNull
  public final LinearLayout menuItem3;

  @NonNull
  public final LinearLayout menuItem4;

  @NonNull
  public final LinearLayout menuItem5;

  @NonNull
  public final LinearLayout menuItem6;

  @NonNull
  public final LinearLayout menuItem7;

  /**
   * Parameters follow the layout ids in alphabetical order, as NavMenuBinding passes them.
   */
  public MenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appName, LinearLayout menuAbout, LinearLayout menuAccount,
      LinearLayout menuFeedback, LinearLayout menuPremium, LinearLayout menuProxy,
      LinearLayout menuSetting, LinearLayout menuShare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appName = appName;
    this.menuItem1 = menuAccount;
    this.menuItem2 = menuPremium;
    this.menuItem3 = menuProxy;
    this.menuItem4 = menuFeedback;
    this.menuItem5 = menuShare;
    this.menuItem6 = menuSetting;
    this.menuItem7 = menuAbout;
  }
}

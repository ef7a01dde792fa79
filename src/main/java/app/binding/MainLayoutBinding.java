/*
 * Declares the main screen binding: the drawer root, menu and FAQ buttons, a title text, the
 * country flag and name, the connect button with its Lottie animation, a chronometer, an ad
 * container and the binding of an included menu layout. The constructor copies the views a
 * subclass has already cast into final fields, renaming several, for example mainConnect to
 * connectButton and time to timer.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evrarex.proxy.ui.view.CircleImageView;

public abstract class MainLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView fqaButton;

  @NonNull
  public final LinearLayout homeAdLayout;

  @NonNull
  public final LinearLayout mainChangeLayout;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final LottieAnimationView connectAnimation;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final CircleImageView flagImage;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final MenuBinding menuLayout;

  @NonNull
  public final Chronometer timer;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters are matched by position only. Same-typed views, such as the two LinearLayouts or
   * the two ImageViews, would swap silently if this order and the subclass's super call got out of
   * step.
   */
  public MainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView fqaButton, LinearLayout homeAdLayout, RelativeLayout layLayout,
      LinearLayout mainChangeLayout, Button mainConnect, LottieAnimationView mainConnectAnim,
      TextView mainCountry, DrawerLayout mainDrawer, CircleImageView mainFlag, ImageView menu,
      MenuBinding menuLayout, Chronometer time, TextView txt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fqaButton = fqaButton;
    this.homeAdLayout = homeAdLayout;
    this.mainChangeLayout = mainChangeLayout;
    this.connectButton = mainConnect;
    this.connectAnimation = mainConnectAnim;
    this.countryText = mainCountry;
    this.drawerLayout = mainDrawer;
    this.flagImage = mainFlag;
    this.menuButton = menu;
    this.menuLayout = menuLayout;
    this.timer = time;
    this.titleText = txt;
  }
}

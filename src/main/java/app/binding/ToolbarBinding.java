/*
 * Declares the toolbar binding, with back and right image buttons and a title text view stored
 * from a subclass's constructor. It requires setProxy so that a containing binding, such as the
 * proxy list screen, can hand it a ProxyModel.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.proxy.viewmodel.ProxyModel;

public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton rightButton;

  @NonNull
  public final TextView titleText;

  public ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton back, ImageButton right, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = back;
    this.rightButton = right;
    this.titleText = title;
  }

  public abstract void setProxy(@Nullable ProxyModel model);
}

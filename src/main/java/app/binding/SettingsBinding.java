/*
 * Declares the settings screen binding: an included toolbar binding, a radio group with auto, TCP,
 * UDP and IKEv2 SettingRadioButtons, a divider view, and about, update and privacy text views. The
 * constructor stores the views a subclass has found and cast, renaming each setting-prefixed
 * parameter to a shorter field name.
 */
package app.binding;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evrarex.proxy.ui.view.SettingRadioButton;

public abstract class SettingsBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final View lineView;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final SettingRadioButton autoRadio;

  @NonNull
  public final SettingRadioButton ikev2Radio;

  @NonNull
  public final RadioGroup modelGroup;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final SettingRadioButton tcpRadio;

  @NonNull
  public final SettingRadioButton udpRadio;

  @NonNull
  public final TextView upDataText;

  /**
   * Same-typed parameters, the four SettingRadioButtons and several TextViews, are matched by
   * position only. Their order must follow the subclass's super call, or radio buttons would land
   * in the wrong fields.
   */
  public SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarBinding toolbarLayout, View line, TextView settingAbout,
      SettingRadioButton settingAuto, SettingRadioButton settingIkev2,
      RadioGroup settingModel, TextView settingPrivacy, SettingRadioButton settingTcp,
      SettingRadioButton settingUdp, TextView settingUpData, TextView txt, TextView txt2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarLayout = toolbarLayout;
    this.lineView = line;
    this.aboutText = settingAbout;
    this.autoRadio = settingAuto;
    this.ikev2Radio = settingIkev2;
    this.modelGroup = settingModel;
    this.privacyText = settingPrivacy;
    this.tcpRadio = settingTcp;
    this.udpRadio = settingUdp;
    this.upDataText = settingUpData;
  }
}

/*
 * Connects SettingActivity's six view fields to views in a source hierarchy and clears them on
 * unbind. Each lookup through Utils.findRequiredViewAsType throws an exception naming the field if
 * the id is missing or the class differs. For example, sc_in_app and sc_push_all must be
 * android.widget.Switch instances.
 */
package com.torletor.onenight.ui.setting;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolbar'", Toolbar.class);
    target.inAppSwitch = Utils.findRequiredViewAsType(source, R.id.sc_in_app, "field 'inAppSwitch'", Switch.class);
    target.pushAllSwitch = Utils.findRequiredViewAsType(source, R.id.sc_push_all, "field 'pushAllSwitch'", Switch.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvHide = Utils.findRequiredViewAsType(source, R.id.tv_hide, "field 'tvHide'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind stops here, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.inAppSwitch = null;
    target.pushAllSwitch = null;
    target.pb = null;
    target.tvVersion = null;
    target.tvHide = null;
  }
}

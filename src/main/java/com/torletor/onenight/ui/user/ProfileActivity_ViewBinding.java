/*
 * Connects ProfileActivity to its layout by finding each view by its ID, casting it to the field's
 * type and assigning it. Six of these views (the avatar, age, name, gender, height and Instagram
 * button) also send clicks to the activity's onClick through debouncing listeners, and unbind
 * undoes all of it.
 */
package com.torletor.onenight.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a second unbind call is detected.
   */
  private ProfileActivity target;

  /**
   * Each clickable view is kept here so that unbind can remove its listener after the activity's
   * own fields have been cleared.
   */
  private View viewIvAvatar;

  private View viewSivAge;

  private View viewSivName;

  private View viewSivGender;

  private View viewSivHeight;

  private View viewBtnIns;

  /**
   * A required view that is missing or of the wrong type makes binding fail at once instead of
   * leaving a null field.
   */
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    viewIvAvatar = view;
    // The debouncing listener drops rapid repeat taps, so one tap does not open two dialogs or
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_age, "field 'sivAge' and method 'onClick'");
    target.sivAge = Utils.castView(view, R.id.siv_age, "field 'sivAge'", SettingItemView.class);
    viewSivAge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_name, "field 'sivName' and method 'onClick'");
    target.sivName = Utils.castView(view, R.id.siv_name, "field 'sivName'", SettingItemView.class);
    viewSivName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_gender, "field 'sivGener' and method 'onClick'");
    target.sivGener = Utils.castView(view, R.id.siv_gender, "field 'sivGener'", SettingItemView.class);
    viewSivGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_hw, "field 'sivHeight' and method 'onClick'");
    target.sivHeight = Utils.castView(view, R.id.siv_hw, "field 'sivHeight'", SettingItemView.class);
    viewSivHeight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The bio box, progress bar and photo grid get no click listener; the activity handles them
    // itself.
    target.etBio = Utils.findRequiredViewAsType(source, R.id.et_bio, "field 'etBio'", EditText.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_ins, "field 'btnIns' and method 'onClick'");
    target.btnIns = Utils.castView(view, R.id.btn_ins, "field 'btnIns'", Button.class);
    viewBtnIns = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rvPhotos = Utils.findRequiredViewAsType(source, R.id.rv_medias, "field 'rvPhotos'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // Unbinding twice throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolBar = null;
    target.ivAvatar = null;
    target.sivAge = null;
    target.sivName = null;
    target.sivGener = null;
    target.sivHeight = null;
    target.etBio = null;
    target.pb = null;
    target.btnIns = null;
    target.rvPhotos = null;

    // Listeners are cleared on the kept views, because the activity fields above are already null.
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewSivAge.setOnClickListener(null);
    viewSivAge = null;
    viewSivName.setOnClickListener(null);
    viewSivName = null;
    viewSivGender.setOnClickListener(null);
    viewSivGender = null;
    viewSivHeight.setOnClickListener(null);
    viewSivHeight = null;
    viewBtnIns.setOnClickListener(null);
    viewBtnIns = null;
  }
}

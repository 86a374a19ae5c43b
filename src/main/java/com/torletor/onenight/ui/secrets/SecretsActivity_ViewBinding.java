/*
 * Connects SecretsActivity's four view fields to views in a source hierarchy and clears them
 * again. Each lookup through Utils.findRequiredViewAsType throws if the id is missing or the view
 * has another class, so the layout must hold a Toolbar, two RecyclerViews and a CheckBox under
 * these ids.
 */
package com.torletor.onenight.ui.secrets;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class SecretsActivity_ViewBinding implements Unbinder {
  private SecretsActivity target;

  public SecretsActivity_ViewBinding(SecretsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolbar'", Toolbar.class);
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.rvSecrets = Utils.findRequiredViewAsType(source, R.id.rv_secrets, "field 'rvSecrets'", RecyclerView.class);
    target.btnMy = Utils.findRequiredViewAsType(source, R.id.btn_my, "field 'btnMy'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SecretsActivity target = this.target;
    // Clearing target in the line below makes unbind one-shot: a second call stops here instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvTags = null;
    target.rvSecrets = null;
    target.btnMy = null;
  }
}

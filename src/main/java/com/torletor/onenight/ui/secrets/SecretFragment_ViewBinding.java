/*
 * Binds the feed screen's four views to a SecretFragment's fields. Each must exist in the source
 * view with the right type, or the constructor throws. No click listeners are set here. unbind()
 * nulls the fields so the fragment stops holding the views, and may run only once.
 */
package com.torletor.onenight.ui.secrets;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class SecretFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(), so a second call finds null and throws.
   */
  private SecretFragment target;

  public SecretFragment_ViewBinding(SecretFragment target, View source) {
    this.target = target;

    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.rvSecrets = Utils.findRequiredViewAsType(source, R.id.rv_secrets, "field 'rvSecrets'", RecyclerView.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SecretFragment target = this.target;
    // A null target means unbind() already ran, so this call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTags = null;
    target.rvSecrets = null;
    target.srl = null;
    target.pb = null;
  }
}

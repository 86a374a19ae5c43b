package com.torletor.onenight.ui.secrets;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import t0.c_2;

/**
 * Binds the list, refresh layout and progress bar fields of a SecretFragment; no click listeners
 * are set.
 */
public class SecretFragment_ViewBinding implements Unbinder {
  private SecretFragment target;

  public SecretFragment_ViewBinding(SecretFragment target, View source) {
    this.target = target;

    target.rvTags = c_2.c(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.rvSecrets = c_2.c(source, R.id.rv_secrets, "field 'rvSecrets'", RecyclerView.class);
    target.srl = c_2.c(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
    target.pb = c_2.c(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }
}

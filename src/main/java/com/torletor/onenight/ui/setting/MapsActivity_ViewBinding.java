package com.torletor.onenight.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import t0.c_2;

/**
 * Fills the seven bound fields of MapsActivity from the source tree by id. The quoted field names
 * match the target fields.
 */
public class MapsActivity_ViewBinding implements Unbinder {
  private MapsActivity target;

  public MapsActivity_ViewBinding(MapsActivity target, View source) {
    this.target = target;

    target.llAddress = c_2.c(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
    target.rvAddress = c_2.c(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.pb = c_2.c(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.etSearch = c_2.c(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.btnSearch = c_2.c(source, R.id.btn_search, "field 'btnSearch'", Button.class);
    target.btnDone = c_2.c(source, R.id.btn_done, "field 'btnDone'", ActionMenuView.class);
    target.llSearch = c_2.c(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MapsActivity target = this.target;
    // Unbind works once. target is cleared before the fields are nulled, so a repeated call throws
    // instead of acting again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, every bound field reads null, so any later callback that touches a view sees
    // null.
    target.llAddress = null;
    target.rvAddress = null;
    target.pb = null;
    target.etSearch = null;
    target.btnSearch = null;
    target.btnDone = null;
    target.llSearch = null;
  }
}

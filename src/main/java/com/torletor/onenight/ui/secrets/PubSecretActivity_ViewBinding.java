/*
 * Binds the publish screen's views to a PubSecretActivity. The constructor fills the activity's
 * view fields and gives six views a debouncing click listener that calls the activity's
 * onClick(View), keeping each clicked view so that unbind() can detach it. unbind() clears the
 * fields and listeners and may run only once.
 */
package com.torletor.onenight.ui.secrets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PubSecretActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(); a null value means the bindings are already cleared.
   */
  private PubSecretActivity target;

  /**
   * The view* fields exist only so that unbind() can remove the click listeners.
   */
  private View viewTvAddress;

  private View viewBtnHideAdd;

  private View viewBtnClose;

  private View viewBtnPublish;

  private View viewBtnAddImage;

  private View viewBtnAddVideo;

  public PubSecretActivity_ViewBinding(final PubSecretActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the layout lacks the id or the view has another
    // type.
    target.rvMedias = Utils.findRequiredViewAsType(source, R.id.rv_medias, "field 'rvMedias'", RecyclerView.class);
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // tvAddress is both a field and a click target; the activity opens the map on its click.
    view = Utils.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onClick'");
    target.tvAddress = Utils.castView(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
    viewTvAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The checkbox still toggles on click; this listener only adds a call to onClick, which has no
    // case for it.
    view = Utils.findRequiredView(source, R.id.btn_hide_add, "field 'btnHideAdd' and method 'onClick'");
    target.btnHideAdd = Utils.castView(view, R.id.btn_hide_add, "field 'btnHideAdd'", CheckBox.class);
    viewBtnHideAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    // The close, publish and add buttons have no fields; they are bound only for their clicks.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_publish, "method 'onClick'");
    viewBtnPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_image, "method 'onClick'");
    viewBtnAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_video, "method 'onClick'");
    viewBtnAddVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PubSecretActivity target = this.target;
    // Checking target first stops a repeated unbind from failing part way.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding.
    target.rvMedias = null;
    target.rvTags = null;
    target.etContent = null;
    target.tvAddress = null;
    target.btnHideAdd = null;
    target.pb = null;

    // Removing each listener drops the anonymous listener, which holds a reference to the
    // activity.
    viewTvAddress.setOnClickListener(null);
    viewTvAddress = null;
    viewBtnHideAdd.setOnClickListener(null);
    viewBtnHideAdd = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewBtnPublish.setOnClickListener(null);
    viewBtnPublish = null;
    viewBtnAddImage.setOnClickListener(null);
    viewBtnAddImage = null;
    viewBtnAddVideo.setOnClickListener(null);
    viewBtnAddVideo = null;
  }
}

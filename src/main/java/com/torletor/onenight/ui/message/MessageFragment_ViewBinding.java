/*
 * Binds the message screen's views to a MessageFragment. The constructor finds each required view
 * under the source view, stores the typed ones in the fragment's fields, and sends clicks on seven
 * views to the fragment's single onClick(View) through debouncing listeners. It keeps its own
 * reference to every clicked view, including cl_vip and siv_my_like, which have no fragment field,
 * so unbind() can detach their listeners. unbind() may run once; a second call throws.
 */
package com.torletor.onenight.ui.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessageFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(); a null value marks a binding that is already
   * cleared.
   */
  private MessageFragment target;

  /**
   * Each view* field is held only so that unbind() can remove its click listener.
   */
  private View viewSivLikeMe;

  private View viewSivViewMe;

  private View viewSivMessages;

  private View viewSivMatches;

  private View viewSivSecrets;

  private View viewClVip;

  private View viewSivMyLike;

  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the binding in that error.
    target.tvVipTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'tvVipTip'", TextView.class);
    // Looked up and cast in two steps because the same view is both stored in a field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.siv_like_me, "field 'sivLikeMe' and method 'onClick'");
    target.sivLikeMe = Utils.castView(view, R.id.siv_like_me, "field 'sivLikeMe'", SettingItemView.class);
    viewSivLikeMe = view;
    // ButterKnife's debouncing listener drops a click that comes while a previous click is still
    // being handled, so quick double taps call onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_view_me, "field 'sivViewMe' and method 'onClick'");
    target.sivViewMe = Utils.castView(view, R.id.siv_view_me, "field 'sivViewMe'", SettingItemView.class);
    viewSivViewMe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_messages, "field 'sivMessages' and method 'onClick'");
    target.sivMessages = Utils.castView(view, R.id.siv_messages, "field 'sivMessages'", SettingItemView.class);
    viewSivMessages = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_matches, "field 'sivMatches' and method 'onClick'");
    target.sivMatches = Utils.castView(view, R.id.siv_matches, "field 'sivMatches'", SettingItemView.class);
    viewSivMatches = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_secrets, "field 'sivSecrets' and method 'onClick'");
    target.sivSecrets = Utils.castView(view, R.id.siv_secrets, "field 'sivSecrets'", SettingItemView.class);
    viewSivSecrets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // cl_vip has no field in the fragment; it is bound only so its clicks reach onClick.
    view = Utils.findRequiredView(source, R.id.cl_vip, "method 'onClick'");
    viewClVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // siv_my_like, like cl_vip, is bound only for its click.
    view = Utils.findRequiredView(source, R.id.siv_my_like, "method 'onClick'");
    viewSivMyLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // Checking target first stops a repeated unbind from failing part way with a
    // NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after they are torn down.
    target.tvVipTip = null;
    target.sivLikeMe = null;
    target.sivViewMe = null;
    target.sivMessages = null;
    target.sivMatches = null;
    target.sivSecrets = null;

    // Removing each listener drops the anonymous listener, which holds a reference to the
    // fragment.
    viewSivLikeMe.setOnClickListener(null);
    viewSivLikeMe = null;
    viewSivViewMe.setOnClickListener(null);
    viewSivViewMe = null;
    viewSivMessages.setOnClickListener(null);
    viewSivMessages = null;
    viewSivMatches.setOnClickListener(null);
    viewSivMatches = null;
    viewSivSecrets.setOnClickListener(null);
    viewSivSecrets = null;
    viewClVip.setOnClickListener(null);
    viewClVip = null;
    viewSivMyLike.setOnClickListener(null);
    viewSivMyLike = null;
  }
}

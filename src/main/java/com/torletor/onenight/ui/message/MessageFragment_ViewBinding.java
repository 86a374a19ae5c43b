package com.torletor.onenight.ui.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;

import t0.b_2;
import t0.c_2;

/**
 * Binds the views of a MessageFragment and routes their clicks to that fragment.
 */
public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  /**
   * Each view field below keeps a view that was given a click listener in the constructor.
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
    target.tvVipTip = c_2.c(source, R.id.tv_vip_tip, "field 'tvVipTip'", TextView.class);
    // Views that are both a field and a click target are looked up once here, then cast to their
    // field type in the next call.
    view = c_2.b(source, R.id.siv_like_me, "field 'sivLikeMe' and method 'onClick'");
    target.sivLikeMe = c_2.a(view, R.id.siv_like_me, "field 'sivLikeMe'", SettingItemView.class);
    viewSivLikeMe = view;
    // Every listener below forwards to target.onClick with the clicked view, so one handler serves
    // all seven views.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = c_2.b(source, R.id.siv_view_me, "field 'sivViewMe' and method 'onClick'");
    target.sivViewMe = c_2.a(view, R.id.siv_view_me, "field 'sivViewMe'", SettingItemView.class);
    viewSivViewMe = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = c_2.b(source, R.id.siv_messages, "field 'sivMessages' and method 'onClick'");
    target.sivMessages = c_2.a(view, R.id.siv_messages, "field 'sivMessages'", SettingItemView.class);
    viewSivMessages = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = c_2.b(source, R.id.siv_matches, "field 'sivMatches' and method 'onClick'");
    target.sivMatches = c_2.a(view, R.id.siv_matches, "field 'sivMatches'", SettingItemView.class);
    viewSivMatches = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = c_2.b(source, R.id.siv_secrets, "field 'sivSecrets' and method 'onClick'");
    target.sivSecrets = c_2.a(view, R.id.siv_secrets, "field 'sivSecrets'", SettingItemView.class);
    viewSivSecrets = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // cl_vip and siv_my_like only get a click listener; the fragment has no field for them.
    view = c_2.b(source, R.id.cl_vip, "method 'onClick'");
    viewClVip = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = c_2.b(source, R.id.siv_my_like, "method 'onClick'");
    viewSivMyLike = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }
}

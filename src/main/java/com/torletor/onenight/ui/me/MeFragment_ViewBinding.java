package com.torletor.onenight.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds MeFragment's views and sends every click to the single target.onClick, so onClick has to
 * tell the sources apart by view id.
 */
public class MeFragment_ViewBinding implements Unbinder {

    private MeFragment target;

    private View avatarView;
    private View videoView;
    private View shareView;
    private View editView;
    private View filterView;
    private View passportView;
    private View settingView;

    public MeFragment_ViewBinding(MeFragment target, View source) {
        this.target = target;

        View view;
        // ivAvatar, sivVideo and sivShare are stored on the fragment and also wired to onClick,
        // using the same view reference for both.
        view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
        target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        avatarView = view;
        avatarView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_video, "field 'sivVideo' and method 'onClick'");
        target.sivVideo = Utils.castView(view, R.id.siv_video, "field 'sivVideo'", SettingItemView.class);
        videoView = view;
        videoView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_share, "field 'sivShare' and method 'onClick'");
        target.sivShare = Utils.castView(view, R.id.siv_share, "field 'sivShare'", SettingItemView.class);
        shareView = view;
        shareView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // tvProfileTip is stored as a field only and gets no click listener.
        target.tvProfileTip = Utils.findRequiredViewAsType(source, R.id.tv_profile_tip, "field 'tvProfileTip'", TextView.class);
        // From here on, tv_edit, siv_filter, siv_passport and siv_setting only get a click
        // handler; the fragment keeps no field for them.
        view = Utils.findRequiredView(source, R.id.tv_edit, "method 'onClick'");
        editView = view;
        editView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_filter, "method 'onClick'");
        filterView = view;
        filterView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_passport, "method 'onClick'");
        passportView = view;
        passportView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.siv_setting, "method 'onClick'");
        settingView = view;
        settingView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.sivVideo = null;
        target.sivShare = null;
        target.tvProfileTip = null;

        avatarView.setOnClickListener(null);
        avatarView = null;
        videoView.setOnClickListener(null);
        videoView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        editView.setOnClickListener(null);
        editView = null;
        filterView.setOnClickListener(null);
        filterView = null;
        passportView.setOnClickListener(null);
        passportView = null;
        settingView.setOnClickListener(null);
        settingView = null;
    }
}

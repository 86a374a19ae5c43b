package com.torletor.onenight.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;

import t0.b_2;
import t0.c_2;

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
        view = c_2.b(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
        target.ivAvatar = c_2.a(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        avatarView = view;
        avatarView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.siv_video, "field 'sivVideo' and method 'onClick'");
        target.sivVideo = c_2.a(view, R.id.siv_video, "field 'sivVideo'", SettingItemView.class);
        videoView = view;
        videoView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.siv_share, "field 'sivShare' and method 'onClick'");
        target.sivShare = c_2.a(view, R.id.siv_share, "field 'sivShare'", SettingItemView.class);
        shareView = view;
        shareView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        // tvProfileTip is stored as a field only and gets no click listener.
        target.tvProfileTip = c_2.c(source, R.id.tv_profile_tip, "field 'tvProfileTip'", TextView.class);
        // From here on, tv_edit, siv_filter, siv_passport and siv_setting only get a click
        // handler; the fragment keeps no field for them.
        view = c_2.b(source, R.id.tv_edit, "method 'onClick'");
        editView = view;
        editView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.siv_filter, "method 'onClick'");
        filterView = view;
        filterView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.siv_passport, "method 'onClick'");
        passportView = view;
        passportView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
        view = c_2.b(source, R.id.siv_setting, "method 'onClick'");
        settingView = view;
        settingView.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClick(v);
            }
        });
    }
}

package com.torletor.onenight.ui.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.torletor.onenight.R;

import t0.c_2;

public class MediasActivity_ViewBinding implements Unbinder {
    private MediasActivity target;

    /**
     * The tab layout is looked up under id tabDots. setupViewPager then ties it to the pager bound
     * under viewPager.
     */
    public MediasActivity_ViewBinding(MediasActivity target, View source) {
        this.target = target;
        target.pb = c_2.c(source, R.id.pb, "field 'pb'", ProgressBar.class);
        target.viewPager = c_2.c(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = c_2.c(source, R.id.tabDots, "field 'tabLayout'", TabLayout.class);
        target.ivAvatar = c_2.c(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvName = c_2.c(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }
}

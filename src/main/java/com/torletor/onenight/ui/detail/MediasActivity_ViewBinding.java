/*
 * Assigns MediasActivity's five view fields from its layout in the constructor and nulls them in
 * unbind; none of these views gets a listener. Each lookup throws an exception if its id is
 * missing or the view has another type.
 */
package com.torletor.onenight.ui.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class MediasActivity_ViewBinding implements Unbinder {
    private MediasActivity target;

    public MediasActivity_ViewBinding(MediasActivity target, View source) {
        this.target = target;
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabDots, "field 'tabLayout'", TabLayout.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    /**
     * A second call finds target already null and returns without touching the fields.
     */
    @Override
    public void unbind() {
        MediasActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.pb = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.ivAvatar = null;
        target.tvName = null;
    }
}

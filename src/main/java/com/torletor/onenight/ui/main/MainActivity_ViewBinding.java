/*
 * Connects MainActivity's pager and tab-group fields to views found by id, and nulls them again in
 * unbind, which returns early once it has already run.
 */
package com.torletor.onenight.ui.main;

import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // A missing or mistyped view fails here with the field name in the message.
        target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", ViewPager.class);
        target.rgTop = Utils.findRequiredViewAsType(source, R.id.rg_top, "field 'rgTop'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mPager = null;
        target.rgTop = null;
    }
}

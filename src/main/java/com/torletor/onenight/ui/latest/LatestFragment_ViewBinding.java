/*
 * Connects LatestFragment's four view fields to views found by id in an inflated layout, and
 * clears them again on unbind. The constructor fills the fields; unbind nulls them and drops its
 * own target reference.
 */
package com.torletor.onenight.ui.latest;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torletor.onenight.R;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

public class LatestFragment_ViewBinding implements Unbinder {
    private LatestFragment target;

    public LatestFragment_ViewBinding(LatestFragment target, View source) {
        this.target = target;

        // Each lookup both finds and casts the view. A missing id or a wrong view type fails here,
        // naming the field, instead of failing later as a null field.
        target.rvFriends = Utils.findRequiredViewAsType(source, R.id.rv_friends, "field 'rvFriends'", RecyclerView.class);
        target.srf = Utils.findRequiredViewAsType(source, R.id.srf, "field 'srf'", SwipeRefreshLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.pb, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
        target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LatestFragment target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target before the fields makes any second unbind call return early.
        this.target = null;

        target.rvFriends = null;
        target.srf = null;
        target.loadingIndicatorView = null;
        target.llNoData = null;
    }
}

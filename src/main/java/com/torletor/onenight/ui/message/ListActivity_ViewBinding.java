package com.torletor.onenight.ui.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.torletor.onenight.R;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

/**
 * Binds fields only; this class sets no click listeners.
 */
public class ListActivity_ViewBinding implements Unbinder {
    private ListActivity target;

    public ListActivity_ViewBinding(ListActivity target, View source) {
        this.target = target;

        target.rvFriends = Utils.findRequiredViewAsType(source, R.id.rv_friends, "field 'rvFriends'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
        // The loading indicator uses the same pb id as in MyVideoActivity's layout.
        target.avLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        target.ivNoMore = Utils.findRequiredViewAsType(source, R.id.iv_no_more, "field 'ivNoMore'", ImageView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    }

    @Override
    public void unbind() {
        ListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFriends = null;
        target.swipeRefreshLayout = null;
        target.tvTitle = null;
        target.toolBar = null;
        target.avLoadingIndicatorView = null;
        target.ivNoMore = null;
        target.tvTip = null;
    }
}

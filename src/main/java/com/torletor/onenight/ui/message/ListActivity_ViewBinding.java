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

import t0.c_2;

/**
 * Binds fields only; this class sets no click listeners.
 */
public class ListActivity_ViewBinding implements Unbinder {
    private ListActivity target;

    public ListActivity_ViewBinding(ListActivity target, View source) {
        this.target = target;

        target.rvFriends = c_2.c(source, R.id.rv_friends, "field 'rvFriends'", RecyclerView.class);
        target.swipeRefreshLayout = c_2.c(source, R.id.srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.tvTitle = c_2.c(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.toolBar = c_2.c(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
        // The loading indicator uses the same pb id as in MyVideoActivity's layout.
        target.avLoadingIndicatorView = c_2.c(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        target.ivNoMore = c_2.c(source, R.id.iv_no_more, "field 'ivNoMore'", ImageView.class);
        target.tvTip = c_2.c(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    }
}

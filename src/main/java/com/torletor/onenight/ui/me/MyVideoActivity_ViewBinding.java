package com.torletor.onenight.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torletor.onenight.R;
import com.wang.avi.AVLoadingIndicatorView;

import t0.c_2;

public class MyVideoActivity_ViewBinding implements Unbinder {
    private MyVideoActivity target;

    public MyVideoActivity_ViewBinding(MyVideoActivity target, View source) {
        this.target = target;

        target.avLoadingIndicatorView = c_2.c(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        target.ivCover = c_2.c(source, R.id.iv_preview, "field 'ivCover'", ImageView.class);
        target.ivPlay = c_2.c(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        target.tvPost = c_2.c(source, R.id.post, "field 'tvPost'", TextView.class);
        target.toolBar = c_2.c(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    }
}

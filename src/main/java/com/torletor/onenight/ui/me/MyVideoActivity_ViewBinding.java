package com.torletor.onenight.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torletor.onenight.R;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

public class MyVideoActivity_ViewBinding implements Unbinder {
    private MyVideoActivity target;

    public MyVideoActivity_ViewBinding(MyVideoActivity target, View source) {
        this.target = target;

        target.avLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'ivCover'", ImageView.class);
        target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        target.tvPost = Utils.findRequiredViewAsType(source, R.id.post, "field 'tvPost'", TextView.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        MyVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avLoadingIndicatorView = null;
        target.ivCover = null;
        target.ivPlay = null;
        target.tvPost = null;
        target.toolBar = null;
    }
}

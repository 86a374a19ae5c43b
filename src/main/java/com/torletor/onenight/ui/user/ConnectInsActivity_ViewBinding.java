/*
 * Binds ConnectInsActivity's toolbar, title text and loading bar by looking up each id in the
 * given root view and casting it to its type. findRequiredViewAsType throws if a view is missing
 * or of the wrong type. unbind nulls the fields again and may be called only once.
 */
package com.torletor.onenight.ui.user;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class ConnectInsActivity_ViewBinding implements Unbinder {

    private ConnectInsActivity target;

    public ConnectInsActivity_ViewBinding(ConnectInsActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.pb2 = Utils.findRequiredViewAsType(source, R.id.pb2, "field 'pb2'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ConnectInsActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any repeat call fails at the check above.
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.pb2 = null;
    }

}

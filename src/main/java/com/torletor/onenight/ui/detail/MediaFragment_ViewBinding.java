/*
 * Assigns MediaFragment's image and label fields from the fragment's view, and nulls them in
 * unbind. A missing id or a wrong view type stops binding with an exception, and a second unbind
 * returns at once because target is already null.
 */
package com.torletor.onenight.ui.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torletor.onenight.R;

import butterknife.internal.Utils;

public class MediaFragment_ViewBinding implements Unbinder {
    private MediaFragment target;

    public MediaFragment_ViewBinding(MediaFragment target, View source) {
        this.target = target;
        // Both ids must exist in the view passed as source.
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    }

    @Override
    public void unbind() {
        MediaFragment target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.ivImage = null;
        target.tvFrom = null;
    }
}

/*
 * Links DetailActivity's annotated fields to views in its layout and wires its two onClick
 * targets. The constructor looks up each id in source, casts the view to the field's type and
 * assigns it on the target. The avatar and summary views also get listeners that forward taps to
 * target.onClick. unbind reverses all of this, and avatarView and summaryView are kept so their
 * listeners can be removed then.
 */
package com.torletor.onenight.ui.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.torletor.onenight.R;
import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses the null to make later calls return
     * at once.
     */
    private DetailActivity target;

    private View avatarView;

    private View summaryView;

    public DetailActivity_ViewBinding(final DetailActivity target, View source) {
        this.target = target;
        // findRequiredView throws an exception naming the field and method if the bound layout
        // lacks this id.
        View view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
        target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        this.avatarView = view;
        // The debouncing listener passes the tap to onClick, which branches on the view id.
        this.avatarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Each remaining field is found and cast in one call; a missing id or a wrong view type
        // stops binding with an exception.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBackground'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.ivVerified = Utils.findRequiredViewAsType(source, R.id.iv_verified, "field 'ivVerified'", ImageView.class);
        target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.tvBio = Utils.findRequiredViewAsType(source, R.id.tv_bio, "field 'tvBio'", TextView.class);
        target.btnLike = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'btnLike'", CheckBox.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageButton.class);
        target.avLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        // The summary panel follows the avatar's pattern: it is stored for unbind and forwards
        // taps to the same onClick.
        view = Utils.findRequiredView(source, R.id.sl_summary, "field 'constraintLayoutSummary' and method 'onClick'");
        target.constraintLayoutSummary = Utils.castView(view, R.id.sl_summary, "field 'constraintLayoutSummary'", ConstraintLayout.class);
        this.summaryView = view;
        this.summaryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.flVideo = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'flVideo'", FrameLayout.class);
        target.ivVideoPreview = Utils.findRequiredViewAsType(source, R.id.iv_video_preview, "field 'ivVideoPreview'", ImageView.class);
        target.btnPhotos = Utils.findRequiredViewAsType(source, R.id.btn_photos, "field 'btnPhotos'", ImageView.class);
        target.btnMessage = Utils.findRequiredViewAsType(source, R.id.btn_message, "field 'btnMessage'", ImageButton.class);
        target.btnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'btnReport'", ImageButton.class);
        target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        // A second call finds target null and returns, so repeated unbinds have no effect.
        if (target == null) {
            return;
        }
        this.target = null;

        // Nulling the fields removes the activity's references to its views.
        target.ivAvatar = null;
        target.ivBackground = null;
        target.tvName = null;
        target.ivVerified = null;
        target.tvAge = null;
        target.tvDistance = null;
        target.tvBio = null;
        target.btnLike = null;
        target.btnClose = null;
        target.avLoadingIndicatorView = null;
        target.constraintLayoutSummary = null;
        target.flVideo = null;
        target.ivVideoPreview = null;
        target.btnPhotos = null;
        target.btnMessage = null;
        target.btnReport = null;
        target.tvHeight = null;

        // Removing the listeners drops their references to the target before the stored views are
        // released.
        avatarView.setOnClickListener(null);
        avatarView = null;
        summaryView.setOnClickListener(null);
        summaryView = null;
    }
}

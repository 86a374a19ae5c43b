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

import t0.b_2;
import t0.c_2;

/**
 * Binds DetailActivity's views by layout id. Each id and cast type must match the layout and the
 * field type it is assigned to.
 */
public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    private View avatarView;

    private View summaryView;

    /**
     * Only the avatar and the summary get click listeners. Both go to target.onClick, which tells
     * them apart by view id.
     */
    public DetailActivity_ViewBinding(final DetailActivity target, View source) {
        this.target = target;
        View view = c_2.b(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
        target.ivAvatar = c_2.a(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        // The clickable views are kept in fields here, apart from the target's own references.
        this.avatarView = view;
        this.avatarView.setOnClickListener(new b_2() {
            @Override
            public void b(View clicked) {
                target.onClick(clicked);
            }
        });
        target.ivBackground = c_2.c(source, R.id.iv_bg, "field 'ivBackground'", ImageView.class);
        target.tvName = c_2.c(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.ivVerified = c_2.c(source, R.id.iv_verified, "field 'ivVerified'", ImageView.class);
        target.tvAge = c_2.c(source, R.id.tv_age, "field 'tvAge'", TextView.class);
        target.tvDistance = c_2.c(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.tvBio = c_2.c(source, R.id.tv_bio, "field 'tvBio'", TextView.class);
        target.btnLike = c_2.c(source, R.id.btn_like, "field 'btnLike'", CheckBox.class);
        target.btnClose = c_2.c(source, R.id.btn_close, "field 'btnClose'", ImageButton.class);
        // The loading indicator lives under id pb. MediasActivity binds the same id to a
        // ProgressBar.
        target.avLoadingIndicatorView = c_2.c(source, R.id.pb, "field 'avLoadingIndicatorView'", AVLoadingIndicatorView.class);
        View view2 = c_2.b(source, R.id.sl_summary, "field 'constraintLayoutSummary' and method 'onClick'");
        target.constraintLayoutSummary = c_2.a(view2, R.id.sl_summary, "field 'constraintLayoutSummary'", ConstraintLayout.class);
        this.summaryView = view2;
        this.summaryView.setOnClickListener(new b_2() {
            @Override
            public void b(View clicked) {
                target.onClick(clicked);
            }
        });
        target.flVideo = c_2.c(source, R.id.fl_video, "field 'flVideo'", FrameLayout.class);
        target.ivVideoPreview = c_2.c(source, R.id.iv_video_preview, "field 'ivVideoPreview'", ImageView.class);
        // btnPhotos is bound as an ImageView, matching its field type rather than a button class.
        target.btnPhotos = c_2.c(source, R.id.btn_photos, "field 'btnPhotos'", ImageView.class);
        target.btnMessage = c_2.c(source, R.id.btn_message, "field 'btnMessage'", ImageButton.class);
        target.btnReport = c_2.c(source, R.id.btn_report, "field 'btnReport'", ImageButton.class);
        target.tvHeight = c_2.c(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
    }
}

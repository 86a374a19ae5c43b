/*
 * Displays one MediaItem in a page. The item arrives through setMedia, the image and label views
 * are bound in onCreateView, and refreshView draws the item on every resume. Image items load into
 * the image view, and Instagram items get the source label. If setMedia was not called before
 * resume, refreshView only calls ToastUtil.showDebug.
 */
package com.torletor.onenight.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.torletor.onenight.R;

import common.ToastUtil;

import app.model.MediaItem;

public class MediaFragment extends Fragment {
    MediaItem media;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.tv_from)
    TextView tvFrom;

    /**
     * Non-image media leave the image view as it was; the label is set on every call, either to
     * the Instagram text or to empty.
     */
    public void refreshView() {
        if (this.media != null) {
            if (this.media.isImage()) {
                Glide.with(getActivity()).load(this.media.getSecureUrl()).into(this.ivImage);
            }
            if (this.media.isInstagram()) {
                this.tvFrom.setText(getString(R.string.form_ins));
            } else {
                this.tvFrom.setText("");
            }
        } else {
            ToastUtil.showDebug("media is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        // Fields are bound to the newly inflated view before it is returned.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume shows a media item that was set after the view was created.
        refreshView();
    }

    public void setMedia(MediaItem media) {
        this.media = media;
    }
}

/*
 * Shows a user's photos as swipeable pages with tab dots, under a header with the user's tiny
 * photo and name. onCreate binds the views, creates the pager adapter, reads the UserInfo passed
 * as "extra_user", then fills the header, which also hands the user's images to the adapter. The
 * adapter must exist before showUserHeader runs, and the user extra must be present because the
 * header reads it without a null check. The ProfileContract loading and review-photo callbacks do
 * nothing here.
 */
package com.torletor.onenight.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.torletor.onenight.R;

import java.util.List;

import app.model.MediaItem;
import app.model.UserInfo;

import base.BaseActivity;

import gallery.MediaPagerAdapter;
import profile.ProfileContract;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MediasActivity extends BaseActivity implements ProfileContract {
    MediaPagerAdapter pagerAdapter;
    UserInfo user;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.tabDots)
    TabLayout tabLayout;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medias);
        ButterKnife.bind(this);
        // The pager adapter has to exist before showUserHeader, because setPhotos writes into it.
        setupViewPager();
        this.user = (UserInfo) getIntent().getParcelableExtra("extra_user");
        showUserHeader();
    }

    public void setupViewPager() {
        this.pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Linking the tab layout gives one tab per adapter page; here they serve as the page dots.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    public void showUserHeader() {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.chatfrom_doctor_icon);
        options.override(200);
        // The placeholder shows until the 200-pixel avatar has loaded.
        Glide.with(getContext()).load(this.user.getPhotoTinyUrl()).apply(options).into(this.ivAvatar);
        this.tvName.setText(this.user.getName() + "'s Photos");
        setPhotos(this.user.getAllImages());
    }

    @Override
    public void onLoadingChanged(boolean refreshing) {
    }

    @Override
    public void showLoading(boolean show) {
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Replaces the adapter's list and notifies it, so the pager rebuilds its pages and tabs.
     */
    public void setPhotos(List<MediaItem> medias) {
        this.pagerAdapter.setMedias(medias);
        this.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReviewPhotosLoaded(List<MediaItem> medias) {
    }

    public void onClose(View view) {
        finish();
    }
}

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
import gallery.ProfileContract;

import w1.e_2;

/**
 * Gallery of one user's images, read from the parcelled UserInfo under "extra_user".
 */
public class MediasActivity extends BaseActivity implements ProfileContract {
    MediaPagerAdapter pagerAdapter;
    UserInfo user;

    @BindView
    ImageView ivAvatar;

    @BindView
    ProgressBar pb;
    @BindView
    TabLayout tabLayout;

    @BindView
    TextView tvName;

    @BindView
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medias);
        ButterKnife.a(this);
        // The pager adapter must exist before showUserHeader, because setPhotos writes into it.
        setupViewPager();
        // The extra is required, since showUserHeader dereferences this.user without a check.
        this.user = (UserInfo) getIntent().getParcelableExtra("extra_user");
        showUserHeader();
    }

    public void setupViewPager() {
        this.pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    public void showUserHeader() {
        e_2 options = new e_2();
        options.T(R.drawable.chatfrom_doctor_icon);
        com.torletor.onenight.R(200);
        z0.c_2.t(getContext()).q(this.user.getPhotoTinyUrl()).b(options).l(this.ivAvatar);
        // The header reads as the name plus "'s Photos", for example "Ann's Photos".
        this.tvName.setText(this.user.getName() + "'s Photos");
        setPhotos(this.user.getAllImages());
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Replaces the adapter's list with the user's images, then refreshes the pager.
     */
    public void setPhotos(List<MediaItem> medias) {
        this.pagerAdapter.setMedias(medias);
        this.pagerAdapter.j();
    }

    @Override
    public void onPhotos(List<MediaItem> medias) {
    }

    public void onClose(View view) {
        finish();
    }
}

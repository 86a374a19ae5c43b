package com.torletor.onenight.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dailycation.base.widget.SettingItemView;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.setting.SettingActivity;
import com.torletor.onenight.ui.user.ProfileActivity;

import app.model.UserInfo;
import app.session.UserSession;

/**
 * The Me tab: the user's avatar and name, and the entries to the profile, my video, passport,
 * sharing and settings.
 */
public class MeFragment extends Fragment {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.siv_video)
    SettingItemView sivVideo;
    @BindView(R.id.siv_share)
    SettingItemView sivShare;
    @BindView(R.id.tv_profile_tip)
    TextView tvProfileTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Shows the user's avatar and name; does nothing for a null user or before the view exists.
     */
    public void bindUser(UserInfo user) {
        if (user == null || ivAvatar == null) {
            return;
        }
        Glide.with(this).load(user.getPhotoTinyUrl()).into(ivAvatar);
        tvProfileTip.setText(user.getName());
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_edit:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.siv_video:
                startActivity(new Intent(getActivity(), MyVideoActivity.class));
                break;
            case R.id.siv_passport:
                openPassport();
                break;
            case R.id.siv_share:
                share();
                break;
            case R.id.siv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    /**
     * The picked point comes back to MainActivity under request 1009, which pins it.
     */
    public void openPassport() {
        Intent intent = new Intent(getActivity(), MapsActivity.class);
        intent.putExtra(MapsActivity.EXTRA_TYPE, MapsActivity.MODE_PICK);
        ParseGeoPoint me = UserSession.instance.getLocation();
        if (me != null) {
            intent.putExtra(MapsActivity.EXTRA_LOC, new LatLng(me.getLatitude(), me.getLongitude()));
        }
        getActivity().startActivityForResult(intent, 1009);
    }

    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ONE Night - Hook Up Dating App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download ONE Night hook up dating app,http://www.downloads.example");
        startActivity(Intent.createChooser(sendIntent, "Share To Friends"));
    }
}

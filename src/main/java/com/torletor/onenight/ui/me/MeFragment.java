/*
 * Hosts the Me tab's entries, each routed by view id from one click handler. The filter dialog
 * reads the saved list filters from PreferenceStore, edits them and writes them back on OK, then
 * asks MainActivity to reload its lists. Passport opens the map picker through the activity so
 * that the result reaches MainActivity. Sharing builds a plain-text send intent and opens a
 * chooser.
 */
package com.torletor.onenight.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.setting.SettingActivity;
import com.torletor.onenight.ui.user.ProfileActivity;

import app.model.UserInfo;
import app.session.UserSession;
import app.util.PreferenceStore;

/**
 * The Me tab: the user's avatar and name, and the entries to the profile, my video, filter, passport,
 * sharing and settings.
 */
public class MeFragment extends Fragment {

    /**
     * The bound views stay null until onCreateView has run ButterKnife.bind.
     */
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
        // Callers may push the user before the view is inflated; a later call is needed then.
        if (user == null || ivAvatar == null) {
            return;
        }
        Glide.with(this).load(user.getPhotoTinyUrl()).into(ivAvatar);
        tvProfileTip.setText(user.getName());
    }

    @OnClick
    public void onClick(View v) {
        // The avatar and the edit text both open the profile; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_edit:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.siv_video:
                startActivity(new Intent(getActivity(), MyVideoActivity.class));
                break;
            case R.id.siv_filter:
                showFilter();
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
     * The list filters that UserListPresenter sends (distance, age range, orientation, unlimited
     * distance); OK stores them and reloads the nearby and match lists.
     */
    public void showFilter() {
        final Context ctx = getActivity();
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_filter, null);
        final EditText etDistance = view.findViewById(R.id.et_distance);
        final CheckBox cbInfinity = view.findViewById(R.id.cb_infinity);
        final EditText etAgeStart = view.findViewById(R.id.et_age_start);
        final EditText etAgeEnd = view.findViewById(R.id.et_age_end);
        final Spinner spOrientation = view.findViewById(R.id.sp_orientation);
        // Each field has its own unset value: -1 for distance, 0 for start age and 999 for end
        // age, shown as empty fields.
        setNumber(etDistance, PreferenceStore.getShowDistance(ctx), -1);
        cbInfinity.setChecked(PreferenceStore.isInfinity(ctx));
        setNumber(etAgeStart, PreferenceStore.getStartAge(ctx), 0);
        setNumber(etAgeEnd, PreferenceStore.getEndAge(ctx), 999);
        // The spinner is one position ahead of the stored value, so a stored -1 selects position 0
        // and a stored 1 selects position 2.
        spOrientation.setSelection(PreferenceStore.getOrientation(ctx) + 1);
        new AlertDialog.Builder(ctx).setTitle(R.string.filter).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceStore.setShowDistance(ctx, getNumber(etDistance, -1));
                        PreferenceStore.setInfinity(ctx, cbInfinity.isChecked());
                        PreferenceStore.setStartAge(ctx, getNumber(etAgeStart, 0));
                        PreferenceStore.setEndAge(ctx, getNumber(etAgeEnd, 999));
                        // Subtracting 1 undoes the spinner offset; the filters are saved before
                        // the refresh, so the reload reads the new values.
                        PreferenceStore.setOrientation(ctx, spOrientation.getSelectedItemPosition() - 1);
                        ((MainActivity) ctx).refreshFragments();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** An unset value shows as an empty field, and an empty field stores the unset value. */
    private static void setNumber(EditText field, int value, int unset) {
        // E.g. an end age of 999 shows as an empty field, and 35 shows as "35".
        field.setText(value == unset ? "" : String.valueOf(value));
    }

    private static int getNumber(EditText field, int unset) {
        String text = field.getText().toString().trim();
        // Surrounding spaces are ignored; an empty or blank field gives back the unset value, e.g.
        // "" with unset 999 gives 999.
        return text.isEmpty() ? unset : Integer.parseInt(text);
    }

    /**
     * The picked point comes back to MainActivity under request 1009, which pins it.
     */
    public void openPassport() {
        Intent intent = new Intent(getActivity(), MapsActivity.class);
        intent.putExtra(MapsActivity.EXTRA_TYPE, MapsActivity.MODE_PICK);
        // The map opens on the user's current point only when one is known.
        ParseGeoPoint me = UserSession.instance.getLocation();
        if (me != null) {
            intent.putExtra(MapsActivity.EXTRA_LOC, new LatLng(me.getLatitude(), me.getLongitude()));
        }
        // Started from the activity, not the fragment, so the result arrives in MainActivity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 1009);
    }

    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ONE Night - Hook Up Dating App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download ONE Night hook up dating app,http://www.downloads.example");
        // The chooser lets the user pick the app that receives the text.
        startActivity(Intent.createChooser(sendIntent, "Share To Friends"));
    }
}

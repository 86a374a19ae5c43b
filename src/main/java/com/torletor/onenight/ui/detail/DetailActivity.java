/*
 * Shows another user's profile with like, message, report or block, photo and video actions. The
 * user arrives either as a parcelable UserInfo extra or as an id that UserListPresenter fetches.
 * The presenter answers through the ProfileView and UserActionView callbacks such as showUser,
 * showEtd, showVideo, onLikeResult and setLoading. showUser fills every view, and it runs again
 * when showEtd merges in extended data. Photos and video are gated by UserSession checks, with
 * openVip as the fallback.
 */
package com.torletor.onenight.ui.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import views.ProfileView;
import views.UserActionView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ChatActivity;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;
import com.tencent.imsdk.TIMConversationType;
import com.wang.avi.AVLoadingIndicatorView;

import geo.DistanceUtil;

import common.ToastUtil;

import app.model.UserInfo;
import app.model.ExtendUserObject;
import app.model.VideoObject;

import base.BaseActivity;

import com.bumptech.glide.request.RequestOptions;

import app.session.ConfigManager;
import app.session.UserSession;

import app.dialog.InputNameDialog;

import app.match.UserListPresenter;

public class DetailActivity extends BaseActivity implements ProfileView, UserActionView, InputNameDialog.InputNameListener {
    /**
     * Intent extra keys: friendExtra carries a full UserInfo, friendIdExtra only an id, and
     * onCreate prefers the full object.
     */
    public static String friendExtra = "extra_friend";
    public static String friendIdExtra = "extra_friend_id";
    /**
     * This request code is passed to the reason dialog so onInputResult can recognise its answer.
     */
    private static int reportRequestCode = 1008;
    UserListPresenter presenter;
    String friendId;
    /**
     * The profile being shown; it stays null until the extra or the presenter supplies it, which
     * is why the actions check it first.
     */
    UserInfo user;

    @BindView(R.id.btn_close)
    ImageButton btnClose;

    @BindView(R.id.btn_like)
    CheckBox btnLike;

    @BindView(R.id.btn_message)
    ImageButton btnMessage;

    @BindView(R.id.btn_photos)
    ImageView btnPhotos;

    @BindView(R.id.btn_report)
    ImageButton btnReport;

    @BindView(R.id.sl_summary)
    ConstraintLayout constraintLayoutSummary;

    @BindView(R.id.fl_video)
    FrameLayout flVideo;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.iv_bg)
    ImageView ivBackground;

    @BindView(R.id.iv_verified)
    ImageView ivVerified;

    @BindView(R.id.iv_video_preview)
    ImageView ivVideoPreview;

    @BindView(R.id.tv_age)
    TextView tvAge;

    @BindView(R.id.tv_bio)
    TextView tvBio;

    @BindView(R.id.tv_distance)
    TextView tvDistance;

    @BindView(R.id.tv_height)
    TextView tvHeight;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.pb)
    AVLoadingIndicatorView avLoadingIndicatorView;

    private void openVideo(String url) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("video_url", url);
        startActivity(intent);
    }

    /**
     * Unless photos are open to everyone, a viewer who can neither chat with this user nor is that
     * user goes to the VIP screen with action type 6 instead of the gallery.
     */
    public void openPhotos() {
        if (!MyApplication.getInstance().isFreePhotos()) {
            UserSession userSession = UserSession.instance;
            if (!userSession.canChatWithUser(this.user) && !userSession.isSameUser(this.user)) {
                openVip(6);
                return;
            }
        }
        openMediasActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's link to this activity, which was passed to it when it was built in
        // onCreate.
        this.presenter.detachProfileView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Binding has to come before any use of the annotated view fields, and tvBio is used two
        // lines later.
        ButterKnife.bind(this);
        this.presenter = new UserListPresenter(this);
        this.user = getIntent().getParcelableExtra(friendExtra);
        this.friendId = getIntent().getStringExtra(friendIdExtra);
        this.tvBio.setMovementMethod(new ScrollingMovementMethod());
        // A full user object renders at once, and only its extended data is fetched. With just an
        // id the presenter fetches the whole user, and with neither extra nothing is loaded.
        if (this.user != null) {
            showUser(this.user);
            this.presenter.fetchEtd(this.user.getObjectId());
            return;
        }
        if (this.friendId != null) {
            loadUser(this.friendId);
        }
    }

    @OnClick
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.iv_avatar) {
            if (id == R.id.sl_summary) {
                this.constraintLayoutSummary.setVisibility(View.GONE);
                this.ivBackground.setVisibility(View.GONE);
            }
        } else {
            this.constraintLayoutSummary.setVisibility(View.VISIBLE);
            this.ivBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadUser(String userId) {
        this.presenter.fetchUser(userId);
    }


    public void onReport(View v) {
        if (this.user == null) {
            ToastUtil.show(R.string.loading);
            return;
        }
        // The blocked state is read once, when the menu opens, so the second item's label and the
        // value passed to setBlocked both reflect that moment.
        final boolean blocked = UserSession.instance.isBlocked(this.user);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.report_block);
        String[] items = {getString(R.string.report_user), getString(blocked ? R.string.unblock_user : R.string.block_user)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the reason dialog, whose text returns through onInputResult; item 1
                // passes the user and the captured blocked state to the presenter.
                if (which == 0) {
                    DetailActivity.this.showReportDialog();
                } else if (which == 1) {
                    DetailActivity.this.presenter.setBlocked(DetailActivity.this.user, blocked);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void onMessage(View v) {
        if (this.user != null) {
            // Opens a one-to-one chat keyed by the user's object id; nothing happens while the
            // user is still loading.
            ChatActivity.start(this, this.user.getObjectId(), this.user.getName(), TIMConversationType.C2C, null);
        }
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void showUser(final UserInfo userInfo) {
        if (userInfo != null) {
            this.user = userInfo;
            this.presenter.viewOther(userInfo);
            ParseGeoPoint location = userInfo.getLocation();
            UserSession userSession = UserSession.instance;
            // This is the distance in miles between the shown user and the session's location;
            // exactly 0.0 counts as unknown below and is left out of the line.
            double distance = DistanceUtil.Companion.milesBetween(location, userSession.getLocation());
            this.tvName.setText(userInfo.getName());
            if (this.user.getAvSg() != null) {
                // getAvSg indexes the height string array, and index 0 or any index past the end
                // leaves the height text unchanged; with five entries only 1 to 4 display.
                int heightIndex = this.user.getAvSg().intValue();
                String[] heights = getResources().getStringArray(R.array.height);
                if (heightIndex > 0 && heightIndex < heights.length) {
                    this.tvHeight.setText(heights[heightIndex]);
                }
            }
            // This code only makes the badge visible and never hides it.
            if (userInfo.isVerified()) {
                this.ivVerified.setVisibility(View.VISIBLE);
            }
            this.btnPhotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhotos();
                }
            });
            // The first image becomes a 180-pixel thumbnail on the photos button; the click
            // listener above is attached even when there are no images.
            if (userInfo.getAllImages().size() > 0) {
                this.btnPhotos.setVisibility(View.VISIBLE);
                RequestOptions imageOptions = new RequestOptions();
                imageOptions.placeholder(R.drawable.ic_loading);
                imageOptions.override(180);
                Glide.with(context).load(userInfo.getAllImages().get(0).getSecureUrl()).apply(imageOptions).into(this.btnPhotos);
            }
            this.tvAge.setText(String.valueOf(userInfo.getAge()));
            this.tvBio.setText(userInfo.getShortBio());
            // Builds the location line from city and distance. For example, a city with 10.4 miles
            // gives the city, ", ", then "17 " and the km string for metric users (10.4 × 1.6 =
            // 16.64, rounded by %.0f), or "10 " and the miles string otherwise.
            StringBuilder sb = new StringBuilder();
            if (userInfo.getCt() != null) {
                sb.append(userInfo.getCt());
            }
            if (distance != 0.0d) {
                // The comma is added only when a city comes before it.
                if (!TextUtils.isEmpty(userInfo.getCt())) {
                    sb.append(", ");
                }
                // The distance is in miles; metric users see it converted to km.
                if (ConfigManager.getInstance().useKilometers(context)) {
                    sb.append(String.format("%.0f ", distance * 1.6d));
                    sb.append(getString(R.string.km));
                } else {
                    sb.append(String.format("%.0f ", distance));
                    sb.append(getString(R.string.miles_away));
                }
            }
            if (!TextUtils.isEmpty(sb)) {
                this.tvDistance.setText(sb.toString());
            } else {
                // The row disappears when neither city nor distance is known.
                this.tvDistance.setVisibility(View.GONE);
            }
            // The video id goes to the presenter; this screen displays a video only in showVideo.
            this.presenter.fetchVideo(userInfo.getVid());
            // The tiny photo serves as a thumbnail until the full photo replaces it in the avatar
            // view.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(this).load(userInfo.getPhotoTinyUrl());
            new RequestOptions().override(720);
            Glide.with(context).load(userInfo.getPhotoUrl()).thumbnail(thumbnailRequest).into(this.ivAvatar);
            // A match sets the matched background and checks the box; otherwise the box shows
            // whether the session has liked this user. On the first call this runs before any
            // listener exists, so setting the initial state sends no like.
            if (userSession.isMatched(userInfo.getObjectId())) {
                this.btnLike.setBackgroundResource(R.drawable.sec_matched);
                this.btnLike.setChecked(true);
            } else {
                this.btnLike.setChecked(userSession.hasLikedUser(userInfo));
            }
            // Each toggle sends the new liked state to the presenter and plays the spring bounce.
            this.btnLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    presenter.setLiked(userInfo, isChecked);
                    tabAnimation(buttonView);
                }
            });
            // On one's own profile, like, message, report and close are hidden, and the bio comes
            // from the session's current user instead of the short bio.
            if (userSession.isSameUser(userInfo)) {
                this.btnLike.setVisibility(View.GONE);
                this.btnMessage.setVisibility(View.GONE);
                this.btnReport.setVisibility(View.GONE);
                this.btnClose.setVisibility(View.GONE);
                this.tvBio.setText(userSession.getCurrentUser().getBio());
            }
            return;
        }
        finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLikeResult(boolean liked, String uid, ParseException e) {
        if (e != null) {
            ToastUtil.show(context, e.getMessage());
            if (e.getCode() == 1002) {
                openVip(13);
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Showing makes the indicator visible and starts it; hiding only calls hide.
        if (loading) {
            this.avLoadingIndicatorView.setVisibility(View.VISIBLE);
            this.avLoadingIndicatorView.show();
            return;
        }
        this.avLoadingIndicatorView.hide();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshProfile() {
        // The caller gets back the start intent, flagged to reload its list.
        setResult(RESULT_OK, getIntent().putExtra(MainActivity.EXTRA_REFRESH, true));
        finish();
    }

    @Override
    public void showEtd(ExtendUserObject etd) {
        if (etd != null) {
            this.user.setExtendUser(etd);
            showUser(this.user);
        }
    }

    @Override
    public void showVideo(final VideoObject video) {
        if (video != null) {
            this.flVideo.setVisibility(View.VISIBLE);
            this.flVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserSession.instance.canChatWithUser(user)) {
                        openVip(3);
                    } else {
                        openVideo(video.getVideoUrl());
                    }
                }
            });
            RequestOptions options = new RequestOptions();
            options.override(180);
            Glide.with(context).load(video.getCoverUrl()).apply(options).into(this.ivVideoPreview);
        }
    }

    /**
     * The intent's friend id takes precedence over the loaded user's id for the "userId" extra; if
     * neither exists, no id is added.
     */
    public void openVip(int type) {
        Intent intent = new Intent(this, VIPActivity.class);
        intent.putExtra("actionType", type);
        if (this.friendId != null) {
            intent.putExtra("userId", this.friendId);
        } else {
            if (this.user != null) {
                intent.putExtra("userId", this.user.getObjectId());
            }
        }
        startActivity(intent);
    }

    public void showReportDialog() {
        InputNameDialog dialog = new InputNameDialog();
        dialog.setTitleText(getString(R.string.reason));
        dialog.setRequestCode(reportRequestCode);
        dialog.show(getSupportFragmentManager(), "input_reason");
    }

    /**
     * Only the report dialog's answer is handled, and its text goes to the presenter as the report
     * reason for the shown user.
     */
    @Override
    public void onInputResult(int requestCode, String message) {
        if (requestCode == reportRequestCode) {
            this.presenter.reportUser(this.user, message);
        }
    }

    /**
     * Returns a spring on one view property that settles at finalPosition with the given stiffness
     * and damping, without starting it.
     */
    public SpringAnimation createSpringAnimation(View view, DynamicAnimation.ViewProperty property, float finalPosition, float stiffness, float dampingRatio) {
        SpringAnimation animation = new SpringAnimation(view, property);
        SpringForce spring = new SpringForce(finalPosition);
        spring.setStiffness(stiffness);
        spring.setDampingRatio(dampingRatio);
        animation.setSpring(spring);
        return animation;
    }

    /**
     * Snaps the view to 60% scale and springs it back to full size on both axes; a damping ratio
     * of 0.2 is well below 1, so the view overshoots and wobbles before settling.
     */
    public void tabAnimation(View view) {
        SpringAnimation scaleXAnim = createSpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f, 1500.0f, 0.2f);
        SpringAnimation scaleYAnim = createSpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f, 1500.0f, 0.2f);
        scaleXAnim.setStartValue(0.6f);
        scaleYAnim.setStartValue(0.6f);
        scaleXAnim.start();
        scaleYAnim.start();
    }

    /**
     * "extra_user" is the key MediasActivity reads the user from.
     */
    public void openMediasActivity() {
        Intent intent = new Intent(context, MediasActivity.class);
        intent.putExtra("extra_user", this.user);
        startActivity(intent);
    }
}

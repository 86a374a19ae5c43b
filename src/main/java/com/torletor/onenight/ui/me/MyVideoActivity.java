package com.torletor.onenight.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.video.CameraActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;
import com.wang.avi.AVLoadingIndicatorView;

import base.BaseActivity;
import callback.SuccessCallback;
import common.Media.VideoItem;
import common.ToastUtil;
import dialog.VideoPickerDialog;
import app.model.VideoObject;
import app.session.UserSession;
import app.util.PermissionHelper;
import app.videoupload.UploadCallback;
import app.videoupload.VideoUploader;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen for showing, replacing and deleting the user's single video. VideoUploader reports back
 * through UploadCallback.
 */
public class MyVideoActivity extends BaseActivity implements UploadCallback {

    @BindView(R.id.pb)
    AVLoadingIndicatorView avLoadingIndicatorView;
    @BindView(R.id.iv_preview)
    ImageView ivCover;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.toolBar)
    Toolbar toolBar;
    @BindView(R.id.post)
    TextView tvPost;

    VideoObject currentVideo;
    VideoItem selectedVideo;
    Context context;

    VideoUploader presenter;

    /**
     * Set on a background thread by showSelectedVideo, passed to upload in onDone, and recycled in
     * onDestroy.
     */
    Bitmap thumbnail = null;

    private void playVideo(String videoUrl) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("video_url", videoUrl);
        startActivity(intent);
    }

    /**
     * Never returns null. An exception or a null result from ThumbnailUtils falls back to the
     * video_no_thumb drawable.
     */
    public Bitmap createThumbnail(final String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            // fall back to the placeholder below
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_no_thumb);
        }

        return bitmap;
    }

    public void initToolbar() {
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
    }

    @Override
    public void setLoading(boolean visible) {
        if (visible) {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.show();
        } else {
            avLoadingIndicatorView.hide();
            avLoadingIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * The loading indicator stays visible until the thumbnail is shown. Because isUploading reads
     * that visibility, onDone is ignored in the meantime.
     */
    public void showSelectedVideo(final VideoItem video) {
        ivPlay.setVisibility(View.VISIBLE);
        tvPost.setVisibility(View.VISIBLE);
        setLoading(true);
        // build the thumbnail off the main thread, then show it on the main thread
        Observable.just(video.getPath())
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String path) {
                        thumbnail = createThumbnail(path);
                        return thumbnail;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        setLoading(false);
                        RequestOptions options = new RequestOptions();
                        options.override(800, 800);
                        Glide.with(context).load(bitmap).apply(options).into(ivCover);
                    }
                });

        // Play opens the local file path of the picked clip, not an uploaded URL.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(video.getPath());
            }
        });
    }

    public void pickVideo() {
        final VideoPickerDialog dialog = new VideoPickerDialog();
        dialog.show(getSupportFragmentManager(), "tag_video_dialog");
        dialog.setOnVideoPickListener(new VideoPickerDialog.VideoPickListener() {
            @Override
            public void onVideoPicked(VideoItem videoItem) {
                // A duration of exactly 30000 is still accepted. Longer picks show a toast and
                // leave the dialog open so another clip can be chosen.
                if (videoItem.getDuration() > 30000) {
                    ToastUtil.showRes(R.string.video_too_long);
                } else {
                    selectedVideo = videoItem;
                    showSelectedVideo(videoItem);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onVideoReady(final VideoObject videoObject) {
        // Null means there is no stored video: the play button is hidden and its image cleared.
        if (videoObject != null) {
            ivPlay.setVisibility(View.VISIBLE);
            currentVideo = videoObject;
            RequestOptions options = new RequestOptions();
            options.override(800);
            // context is nulled in onDestroy, so a callback arriving after destroy skips the image
            // load.
            if (context != null) {
                Glide.with(context).load(videoObject.getCoverUrl()).apply(options).into(ivCover);
            }
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(videoObject.getVideoUrl());
                }
            });
        } else {
            ivPlay.setVisibility(View.GONE);
            ivPlay.setImageBitmap(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never blocks. An upload still in progress only produces a toast, and the screen
        // finishes anyway.
        if (presenter.isUploading()) {
            ToastUtil.showText(getString(R.string.video_uploading));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        presenter = new VideoUploader(this);
        setContentView(R.layout.activity_my_video);
        ButterKnife.bind(this);
        initToolbar();

        String vid = UserSession.instance.getVideoId();
        presenter.fetchVideo(vid);
    }

    /**
     * Does nothing without a current video. On success it clears the session's vid and closes; on
     * failure it only hides the loading indicator.
     */
    public void onDeleteVideo(View v) {
        if (currentVideo != null) {
            setLoading(true);

            HashMap<String, Object> params = new HashMap<>();
            params.put("vid", currentVideo.getObjectId());
            ParseCloud.callFunctionInBackground("del_my_v", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    setLoading(false);
                    if (e == null) {
                        UserSession.instance.setVid(null);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detach();
        }

        // Clearing context makes a late onVideoReady skip loading into this destroyed activity.
        context = null;
        if (thumbnail != null) {
            // After recycle, nothing may draw this bitmap any more.
            thumbnail.recycle();
        }
    }

    public void onDone(View v) {
        // Any visible loading state blocks a second upload, whether it comes from the thumbnail, a
        // delete or an upload.
        if (isUploading()) {
            return;
        }
        if (selectedVideo != null) {
            presenter.uploadVideo(MyApplication.getInstance(), selectedVideo, thumbnail);
        } else {
            ToastUtil.showTip("please choose a new video.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackPressed so that the uploading toast is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            onBackPressed();
        }
        // Returns false even when the home item was handled.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 105 matches the request code passed in openCamera. Once permission is granted, the
        // camera opens again unless the presenter is busy.
        if (requestCode == 105) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!presenter.isUploading()) {
                    openCamera();
                }
            } else {
                ToastUtil.showText(getString(R.string.need_video_audio_p));
            }
        }
    }

    public void onUploadVideo(View v) {
        // Only one video per user: picking is allowed only when no current video exists.
        if (currentVideo == null) {
            pickVideo();
        } else {
            ToastUtil.showTip("Please delete your previous video first.");
        }
    }

    public void onRecordVideo(View v) {
        if (currentVideo == null) {
            openCamera();
        } else {
            ToastUtil.showTip("Please delete your previous video first.");
        }
    }

    @Override
    public void onUploadSuccess() {
        tvPost.setVisibility(View.GONE);
        ToastUtil.showRes(R.string.success);
        finish();
    }

    public void openCamera() {
        // Returns early while permissions are still pending. The answer arrives in
        // onRequestPermissionsResult, which calls openCamera again.
        if (!PermissionHelper.requestMediaPermissions((Activity) context, 105)) {
            return;
        }

        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("camera_type", 258);
        // The camera result comes back through a static callback rather than onActivityResult, and
        // only the most recent assignment is used.
        CameraActivity.callback = new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent result = (Intent) data;
                String imagePath = result.getStringExtra("camera_image_path");
                String videoPath = result.getStringExtra("camera_video_path");
                int imageWidth = result.getIntExtra("image_width", 0);
                int imageHeight = result.getIntExtra("image_height", 0);
                long duration = result.getLongExtra("video_time", 0);
                selectedVideo = new VideoItem();
                selectedVideo.setPath(videoPath);
                selectedVideo.setThumbPath(imagePath);
                // The long video_time is narrowed to int.
                selectedVideo.setDuration((int) duration);
                showSelectedVideo(selectedVideo);
            }
        };
        startActivity(intent);
    }

    /**
     * The loading indicator's visibility doubles as the busy flag.
     */
    public boolean isUploading() {
        return avLoadingIndicatorView.getVisibility() == View.VISIBLE;
    }
}

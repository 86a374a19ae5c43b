/*
 * Gets a video for a chat message and hands its details back through a static callback. A video
 * path in the starting intent is delivered at once. Otherwise the device recorder is launched
 * once, and if none exists the screen's pick button opens a video chooser. Either result is turned
 * into a file path and goes through deliver, which reads the length and a frame with
 * MediaMetadataRetriever, writes the frame as a JPEG to the cache, calls the callback once and
 * closes the screen.
 */
package com.torletor.onenight.chat.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torletor.onenight.R;

import java.io.File;
import java.io.FileOutputStream;

import app.core.FileUtil;
import callback.SuccessCallback;

/**
 * The video recorder screen (camera_type 0x102 = record a video). The device's own recorder
 * (MediaStore.ACTION_VIDEO_CAPTURE) records; cancelling it closes this screen. Without a recorder
 * the user may pick a video instead. A video given as the starting intent's "camera_video_path"
 * (a caller or a test) is taken as it is.
 * The result goes to the static callback, as the recorder's did: an Intent with
 * "camera_video_path", "camera_image_path" (a frame of the video as JPEG), "image_width",
 * "image_height" (int) and "video_time" (long, ms). Those extras, when the starting intent already
 * has them, are passed on as given; the rest are read from the file. Cancelling calls nothing.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Set by the caller before starting this screen; deliver clears it, so each setting gets at
     * most one result.
     */
    public static SuccessCallback callback;

    private static final int REQUEST_PICK_VIDEO = 1;
    private static final int REQUEST_RECORD_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // A supplied video skips the recorder and the buttons entirely.
        String videoPath = getIntent().getStringExtra("camera_video_path");
        if (videoPath != null) {
            deliver(videoPath);
            return;
        }
        // Only on first creation, so that a recreated screen does not launch the recorder a second
        // time.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_VIDEO);
            } catch (ActivityNotFoundException e) {
                // no recorder on this device: the screen offers picking a video
            }
        }
        findViewById(R.id.camera_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, REQUEST_PICK_VIDEO);
            }
        });
        findViewById(R.id.camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes share this path; any result that comes back as a content Uri is
        // turned into a file path first.
        if ((requestCode == REQUEST_PICK_VIDEO || requestCode == REQUEST_RECORD_VIDEO) && resultCode == RESULT_OK && data != null) {
            String path = FileUtil.getLegacyPath(this, data.getData());
            // If no file path can be found the screen stays open and nothing is delivered.
            if (path != null) {
                deliver(path);
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            finish();
        }
    }

    private void deliver(String videoPath) {
        Intent given = getIntent();
        // Null or 0 here means "not given", and only those values are filled from the file below.
        String imagePath = given.getStringExtra("camera_image_path");
        int width = given.getIntExtra("image_width", 0);
        int height = given.getIntExtra("image_height", 0);
        long time = given.getLongExtra("video_time", 0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever reports duration as a millisecond string, e.g. "12345" becomes 12345;
            // a given non-zero time is kept.
            if (time == 0 && duration != null) {
                time = Long.parseLong(duration);
            }
            // A frame is only taken when no image path was given, so a given snapshot is never
            // overwritten.
            Bitmap frame = imagePath == null ? retriever.getFrameAtTime() : null;
            if (frame != null) {
                // The timestamp in the name keeps each snapshot in its own cache file.
                File file = new File(getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                imagePath = file.getPath();
                // Frame size is used only when either given dimension is missing, so a given 0
                // width and 720 height is replaced as a pair.
                if (width == 0 || height == 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                }
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent result = new Intent();
        result.putExtra("camera_video_path", videoPath);
        result.putExtra("camera_image_path", imagePath);
        result.putExtra("image_width", width);
        result.putExtra("image_height", height);
        result.putExtra("video_time", time);
        // The field is cleared before the call, so a callback that starts this screen again can
        // set a new one without it being wiped afterwards.
        SuccessCallback target = callback;
        callback = null;
        if (target != null) {
            target.onSuccess(result);
        }
        finish();
    }
}

/*
 * Plays one video from the "video_url" extra in a VideoView.
 */
package com.torletor.onenight.ui.video;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.torletor.onenight.R;

/**
 * Plays the video given by the "video_url" extra, a URL or a local file path, with playback
 * controls.
 */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        String url = getIntent().getStringExtra("video_url");
        VideoView videoView = findViewById(R.id.video_view);
        // The media controller supplies the play, pause and seek bar.
        videoView.setMediaController(new MediaController(this));
        // Without the extra the screen opens with an empty player.
        if (url != null) {
            videoView.setVideoPath(url);
            videoView.start();
        }
    }
}

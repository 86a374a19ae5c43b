/*
 * Builds one Glide request for extra_url, with a second request for extra_thumb_url as its
 * thumbnail, shown until the full image arrives. The view's click listener finishes the activity.
 */
package com.torletor.onenight.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torletor.onenight.R;

/**
 * Full-screen image. In: "extra_url" (URL or file path), optional "extra_thumb_url" shown while
 * it loads. A tap closes it.
 */
public class ImageShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        ImageView imageView = findViewById(R.id.show_image);
        // ImageMessage passes either a local path or a URL here, so both forms must load.
        String url = getIntent().getStringExtra("extra_url");
        String thumbUrl = getIntent().getStringExtra("extra_thumb_url");
        Glide.with(this).load(url).thumbnail(Glide.with(this).load(thumbUrl)).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

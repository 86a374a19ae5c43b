/*
 * Started for a result with the picked image's path. It displays that image and, on send, returns
 * the same path with the checkbox state. Cancel finishes without setting a result, so the caller
 * receives RESULT_CANCELED and no data.
 */
package com.torletor.onenight.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;

/**
 * Shows a picked image before it is sent. In: extra "path". Out (RESULT_OK): "path" and "isOri"
 * (send the original; offered when the remote config enables it).
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // path is final so the send listener can return it unchanged; a missing extra is loaded
        // and returned as null.
        final String path = getIntent().getStringExtra("path");
        final CheckBox original = findViewById(R.id.preview_original);
        // Hidden when MyApplication's isOriEnabled is false; the result still carries the box's
        // state either way.
        original.setVisibility(MyApplication.getInstance().isOriEnabled() ? View.VISIBLE : View.GONE);
        Glide.with(this).load(path).into((ImageView) findViewById(R.id.preview_image));
        findViewById(R.id.preview_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isOri", original.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.preview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Coordinates the upload pipeline with the callback classes in this package, which read and reset
 * its package-private callback and uploading fields directly. uploadVideo sets uploading before
 * any async work, and the callbacks clear it when cover compression fails, video compression
 * fails, no user is logged in, or the save returns. fetchVideo calls the get_my_v cloud function
 * and passes a non-null result to onVideoReady.
 */
package app.videoupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torletor.onenight.R;

import id.zelory.compressor.Compressor;

import common.ToastUtil;
import common.Media;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import app.model.VideoObject;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Runs one upload: writes the cover to cache, loads it via Compressor, hands it to
 * CompressStepCallback, then saves. callback is null after detach(), so every use checks it first.
 */
public class VideoUploader {
    UploadCallback callback;
    /**
     * Set when uploadVideo starts and cleared by whichever step ends the pipeline.
     */
    boolean uploading = false;

    public VideoUploader(UploadCallback callback) {
        this.callback = callback;
    }

    public void fetchVideo(String vid) {
        // A null id does nothing; otherwise loading shows until the cloud function answers.
        if (vid == null) return;
        if (callback != null) callback.setLoading(true);

        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        ParseCloud.callFunctionInBackground("get_my_v", params, new FunctionCallback<VideoObject>() {
            @Override
            public void done(VideoObject object, ParseException e) {
                // A detach while the request is in flight drops the result; an error or null
                // object only ends loading.
                if (callback == null) return;
                callback.setLoading(false);
                if (object != null) {
                    callback.onVideoReady(object);
                }
            }
        });
    }

    public void uploadVideo(Context context, Media.VideoItem item, Bitmap bmpCover) {
        // TextUtils.isEmpty also covers a null path; returning here happens before uploading is
        // set, so isUploading stays false.
        if (TextUtils.isEmpty(item.getPath())) {
            if (callback != null) ToastUtil.show("video not found.");
            return;
        }
        uploading = true;
        if (callback != null) callback.setLoading(true);

        // Without a thumbnail, the bundled no-thumb drawable serves as the cover.
        if (bmpCover == null) {
            bmpCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_no_thumb);
        }
        File cacheDir = context.getCacheDir();
        // Every upload writes its cover to this same cache file, replacing the previous cover's
        // bytes.
        File cover = new File(cacheDir, "cover.jpg");
        try {
            cover.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The cover is written at full JPEG quality; Compressor shrinks it in the next step.
        bmpCover.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cover);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cover compression runs on the io scheduler and its results arrive on the main thread, so
        // the callbacks update the UI and uploader fields there.
        new Compressor(context)
                .compressToFileAsFlowable(cover)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompressStepCallback(this, context, item), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A cover compression error ends the upload without a toast.
                        uploading = false;
                        if (callback != null) callback.setLoading(false);
                        throwable.printStackTrace();
                    }
                });
    }

    public boolean isDetached() {
        return callback == null;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Call when the UI goes away; pending work keeps running, but its UI callback updates are
     * skipped.
     */
    public void detach() {
        this.callback = null;
    }
}

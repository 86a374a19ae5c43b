/*
 * Reacts to the end of video compression. On success with a logged-in user, it wraps the cover
 * image and the compressed video as ParseFiles in a new VideoObject and saves it in the
 * background, passing the result to UploadSaveCallback. When no user is logged in, or compression
 * fails, it clears the uploader's uploading flag and ends the loading state if a UI callback is
 * still attached.
 */
package app.videoupload;

import com.parse.ParseFile;
import com.torletor.onenight.R;

import app.model.VideoObject;
import app.session.UserSession;
import app.util.Analytics;

import common.ToastUtil;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;

class CompressCallback implements VideoCompress.CompressListener {
    final CompressStepCallback step;
    /**
     * file is the compressed cover image from the image step; destPath is where the video
     * compressor wrote its output.
     */
    final File file;
    final String destPath;

    CompressCallback(CompressStepCallback step, File file, String destPath) {
        this.step = step;
        this.file = file;
        this.destPath = destPath;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        // Saves only for a logged-in user; otherwise the upload ends with a toast.
        if (UserSession.instance.isLoggedIn()) {
            final ParseFile cover = new ParseFile(file);
            final ParseFile video = new ParseFile(new File(destPath));
            final VideoObject videoObject = new VideoObject();
            videoObject.put("cover", cover);
            videoObject.put("user", UserSession.instance.getCurrentUser());
            videoObject.put("video", video);

            videoObject.saveInBackground(new UploadSaveCallback(this, videoObject));
        } else {
            // The upload ends here, so the flag and loading state are reset just as a save would
            // reset them.
            step.uploader.uploading = false;
            if (step.uploader.callback != null) step.uploader.callback.setLoading(false);
            ToastUtil.show(R.string.please_login);
        }
    }

    @Override
    public void onFail() {
        step.uploader.uploading = false;
        // Logged even when detached; the toast and loading reset below happen only while a UI
        // callback is attached.
        Analytics.logError("Com", "video upload fail,src file:" + step.item.getPath() + " dest:" + destPath);
        if (step.uploader.callback != null) {
            ToastUtil.show(step.context.getString(R.string.upload_video_fail));
            step.uploader.callback.setLoading(false);
        }
    }

    @Override
    public void onProgress(float v) {

    }
}

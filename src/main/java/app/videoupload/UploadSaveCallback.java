/*
 * Finishes an upload once the VideoObject save returns. It always clears the uploading and loading
 * state. On success it records the new video id in the session and the current time in
 * preferences, then shows a toast.
 */
package app.videoupload;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.torletor.onenight.R;

import app.model.VideoObject;
import app.session.UserSession;
import app.util.PreferenceStore;

import common.ToastUtil;

class UploadSaveCallback implements SaveCallback {
    final CompressCallback compress;
    final VideoObject video;

    UploadSaveCallback(CompressCallback compress, VideoObject video) {
        this.compress = compress;
        this.video = video;
    }

    @Override
    public void done(ParseException e) {
        VideoUploader uploader = compress.step.uploader;
        uploader.uploading = false;
        if (uploader.callback != null) uploader.callback.setLoading(false);

        if (e == null) {
            UserSession.instance.setVid(video.getObjectId());
            PreferenceStore.setLastVersionTime(compress.step.context, System.currentTimeMillis());
            // Fetching and the success notice happen only while attached; fetchVideo turns loading
            // back on until the cloud function answers.
            if (uploader.callback != null) {
                uploader.fetchVideo(video.getObjectId());
                uploader.callback.onUploadSuccess();
            }
            ToastUtil.show(compress.step.context.getString(R.string.video_uploaded));
        } else {
            // On failure the Parse error message is shown as it is.
            ToastUtil.show(e.getMessage());
        }
    }
}

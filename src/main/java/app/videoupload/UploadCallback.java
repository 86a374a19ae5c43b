/*
 * Lets the UI follow an upload: its loading state, the fetched video, and success.
 */
package app.videoupload;

import app.model.VideoObject;

public interface UploadCallback {
    void setLoading(boolean loading);
    void onVideoReady(VideoObject video);
    void onUploadSuccess();
}

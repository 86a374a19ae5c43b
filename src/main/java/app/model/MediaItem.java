/*
 * Describes one photo or video attached to a user or post, with its URLs, kind, category and
 * upload state. The one-argument constructor parses a raw URL through parseUri, whose query
 * parameters fill kind, main URL, id and a duration limit; the other constructors set fields
 * directly. The isImage, isVideo, isAvatar and isInstagram checks compare kind or category with
 * fixed strings. getSecureUrl rewrites the main URL to https when the application's flag asks for
 * it.
 */
package app.model;

import android.net.Uri;

import com.torletor.onenight.MyApplication;

public class MediaItem {
    /**
     * Read from the application's static instance when the item is created; getSecureUrl consults
     * its https flag.
     */
    MyApplication app = MyApplication.instance;
    String url, rawUrl, mainUrl;
    String category;
    String kind;
    boolean sensitive;
    private boolean local;
    private boolean uploaded;
    private String source;
    private String mediaId;
    private String thumbnail;
    private String caption;
    private long durationLimit;
    public boolean uploading;
    int order;

    public void parseUri() {
        Uri uri = null;
        try {
            uri = Uri.parse(rawUrl);
            this.kind = uri.getQueryParameter("type");
            this.mainUrl = uri.getQueryParameter("main");
            this.mediaId = uri.getQueryParameter("id");
            this.url = rawUrl;
            String durationLimitStr = uri.getQueryParameter("dul");
            if (durationLimitStr != null) {
                durationLimit = Long.parseLong(durationLimitStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSecureUrl() {
        if (app.isConvertHttps() && mainUrl != null && mainUrl.startsWith("http://")) {
            return "https" + mainUrl.substring(4);
        }
        return mainUrl;
    }

    /**
     * Changing the uploaded state also ends uploading, so callers must set uploading again themselves.
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
        this.uploading = false;
    }


    public MediaItem() {

    }

    public MediaItem(String url) {
        this.rawUrl = url;
        parseUri();
    }

    public MediaItem(String mainUrl, String category, String kind) {
        this.mainUrl = mainUrl;
        this.category = category;
        this.kind = kind;
    }

    /**
     * Used for local sources; this path leaves url and mainUrl null.
     */
    public MediaItem(String source, String kind, boolean local) {
        this.source = source;
        this.kind = kind;
        this.local = local;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public String getSource() {
        return source;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public String getKind() {
        return kind;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public boolean isAvatar() {
        return "avatar".equals(category);
    }

    public boolean isInstagram() {
        return "ins".equals(category);
    }

    public boolean isImage() {
        return "img".equals(kind);
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isVideo() {
        return "video".equals(kind);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }
}

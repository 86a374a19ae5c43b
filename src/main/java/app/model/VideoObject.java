/*
 * Parse object for the "PVideo" class that returns its cover and video URLs, switched from http to
 * https when the application's flag is on.
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torletor.onenight.MyApplication;

@ParseClassName("PVideo")
public class VideoObject extends ParseObject {

    MyApplication app = MyApplication.getInstance();



    public String getCoverUrl() {
        String url = getString("cover_url");
        if (app.isConvertHttps() && url != null && url.startsWith("http://")) {
            return "https" + url.substring(4);
        }
        return url;
    }

    public String getVideoUrl() {
        String url = getString("video_url");
        if (app.isConvertHttps() && url != null && url.startsWith("http://")) {
            return "https" + url.substring(4);
        }
        return url;
    }
}

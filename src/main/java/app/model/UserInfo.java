/*
 * Typed accessors over a Parse user record and the linked ExtendUser object stored under "etd".
 * Most getters read one key; others derive values: photo URL lists become MediaItems, http URLs
 * may be rewritten to https per the application flag, and several checks combine fields. Flags on
 * the extended object count only when it exists, holds the key and the value is true.
 */
package app.model;

import android.content.Context;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends ParseUser {

    MyApplication app = MyApplication.getInstance();

    /**
     * Always returns a new list, empty when "photos" is missing or empty; each entry gets category
     * "photo" and kind "img".
     */
    public List<MediaItem> getPhotos() {
        List<MediaItem> mediaItems = new ArrayList<>();
        List<String> photos = getList("photos");
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                MediaItem mediaItem = new MediaItem(photos.get(i), "photo", "img");
                mediaItems.add(mediaItem);
            }
        }
        return mediaItems;
    }

    /**
     * Instagram images are appended after the user's own photos only when the extended object
     * exists and is certified; their category "ins" makes isInstagram true.
     */
    public List<MediaItem> getAllImages() {
        ParseObject extendUser = getExtendUser();
        List<MediaItem> photos = getPhotos();
        if (extendUser != null && isInsCertified()) {
            List<String> insImages = extendUser.getList("ins_imgs");
            if (insImages != null && insImages.size() > 0) {
                for (int i = 0; i < insImages.size(); i++) {
                    MediaItem mediaItem = new MediaItem(insImages.get(i), "ins", "img");
                    photos.add(mediaItem);
                }
            }
        }
        return photos;
    }

    /**
     * -1 tells a missing "ori" key apart from a stored value.
     */
    public int getOrientation() {
        if (has("ori")) {
            return getInt("ori");
        } else {
            return -1;
        }
    }

    public String getPhotoTinyUrl() {
        String url = getString("photo_tiny_url");
        if (app.isConvertHttps() && url != null && url.startsWith("http://")) {
            return "https" + url.substring(4);
        }
        return url;
    }


    public String getPhotoUrl() {
        String url = getString("photo_url");
        if (app.isConvertHttps() && url != null && url.startsWith("http://")) {
            return "https" + url.substring(4);
        }
        return url;
    }

    public int getAppVersion() {
        // -1 means there is no extended object or no "app_v" on it.
        if (getExtendUser() != null && getExtendUser().has("app_v")) {
            return getExtendUser().getInt("app_v");
        }
        return -1;
    }

    public String getVid() {
        return getString("vid");
    }

    public long getVipExpiredTime() {
        return getLong("vip_expired_time");
    }

    public boolean isSignClientMatch(Context context) {
        // The resource string is the receiver, so a missing stored value simply compares false.
        return context.getString(R.string.sign_client).equals(getString("sign_client"));
    }

    public boolean isBanned() {
        // The "ban" flag alone is not enough; at least one report must also be recorded.
        return getBoolean("ban") && getReportCount() >= 1;
    }

    public boolean isHd() {
        return getBoolean("hd");
    }

    public boolean isInsCertified() {
        return getExtendUser() != null && getExtendUser().has("ins_ct") && getExtendUser().getBoolean("ins_ct");
    }

    public boolean isAdult() {
        return getBoolean("adult");
    }

    public boolean isVersionValid(Context context) {
        // Needs a matching signing client and an app version of at least 36; a missing version
        // reads as -1 and fails.
        return isSignClientMatch(context) && getAppVersion() >= 36;
    }

    public boolean isSendVerified() {
        return getExtendUser() != null && getExtendUser().has("send_v") && getExtendUser().getBoolean("send_v");
    }

    public boolean isVerified() {
        return getExtendUser() != null && getExtendUser().has("vf") && getExtendUser().getBoolean("vf");
    }

    public boolean isVip() {
        return getBoolean("is_vip");
    }

    public void setExtendUser(ExtendUserObject extendUser) {
        // A null argument is ignored, leaving any existing "etd" reference in place.
        if (extendUser != null) {
            put("etd", extendUser);
        }
    }

    public int getAge() {
        return getInt("age");
    }

    public String getBio() {
        return getString("bio");
    }

    public String getCt() {
        return getString("ct");
    }

    public ParseObject getExtendUser() {
        return getParseObject("etd");
    }

    public int getGender() {
        return getInt("gender");
    }

    public Number getAvSg() {
        return getNumber("av_sg");
    }

    public String getName() {
        return getString("name");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("loc");
    }

    public int getReportCount() {
        return getInt("report_count");
    }

    public String getShortBio() {
        return getString("s_bio");
    }

    public String getSignClient() {
        return getString("sign_client");
    }

    public int getLikeUnread() {
        return getInt("like_unread");
    }

    public int getMatchUnread() {
        return getInt("match_unread");
    }

    public int getViewUnread() {
        return getInt("view_unread");
    }
}

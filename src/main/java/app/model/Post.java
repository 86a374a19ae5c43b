/*
 * Builds a feed post from a map keyed by short names, such as "user_p" for the avatar and "loc"
 * for the location. Each field is set only when its key is present, so absent keys leave null,
 * zero or false. Media URLs become MediaItems, each parsed from its own query parameters.
 */
package app.model;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Post {
    String id;
    String uid;
    String address;
    String content;
    long createdAt;
    List<MediaItem> mediaItems;
    ParseGeoPoint location;
    String userName;
    String userAvatar;
    boolean liked;
    long likeCount;

    public Post(HashMap map) {
        if (map.containsKey("id")) {
            this.id = (String) map.get("id");
        }
        if (map.containsKey("createdAt")) {
            // The value must be a Long here, while like_count must arrive as an Integer and is
            // widened to the long field.
            this.createdAt = (Long) map.get("createdAt");
        }

        if (map.containsKey("address")) {
            this.address = (String) map.get("address");
        }

        if (map.containsKey("content")) {
            this.content = (String) map.get("content");
        }
        if (map.containsKey("uid")) {
            this.uid = (String) map.get("uid");
        }
        if (map.containsKey("user_name")) {
            this.userName = (String) map.get("user_name");
        }
        if (map.containsKey("user_p")) {
            this.userAvatar = (String) map.get("user_p");
        }
        if (map.containsKey("loc")) {
            this.location = (ParseGeoPoint) map.get("loc");
        }
        if (map.containsKey("is_liked")) {
            this.liked = (Boolean) map.get("is_liked");
        }
        if (map.containsKey("like_count")) {
            this.likeCount = (Integer) map.get("like_count");
        }
        // A present "medias" key always yields a list, empty when its value is null; without the
        // key mediaItems stays null, so callers must check.
        if (map.containsKey("medias")) {
            List<String> mediaUrls = (List<String>) map.get("medias");
            mediaItems = new ArrayList<MediaItem>();
            if (mediaUrls != null) {
                for (int i = 0; i < mediaUrls.size(); i++) {
                    // Each URL goes through parseUri, which reads type, main, id and dul from it.
                    MediaItem mediaItem = new MediaItem(mediaUrls.get(i));
                    mediaItems.add(mediaItem);
                }
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this post.
     */
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}

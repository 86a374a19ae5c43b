/*
 * Adds two photo-review callbacks to base.PublishView: the pending MediaItems and a loading flag
 * to toggle.
 */
package profile;

import java.util.List;

import app.model.MediaItem;
import base.PublishView;

/**
 * View of a user's photos: the photos waiting for review and the loading state.
 */
public interface ProfileContract extends PublishView {
    void onReviewPhotosLoaded(List<MediaItem> mediaItems);

    void onLoadingChanged(boolean loading);
}

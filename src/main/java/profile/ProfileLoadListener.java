/*
 * Grid-to-host callbacks on top of base.PublishView; onPhotoAdded carries the uploaded url, and
 * implementations of onPhotoClicked must accept null.
 */
package profile;

import app.model.MediaItem;
import base.PublishView;

/**
 * Photo grid events: an upload finished, a photo was removed, a cell was tapped (null for the
 * empty add cell).
 */
public interface ProfileLoadListener extends PublishView {
    void onPhotoAdded(String url);

    void onPhotoRemoved(MediaItem item);

    void onPhotoClicked(MediaItem item);
}

/*
 * Tile callbacks; onMediaClicked also receives the adapter's full list, including tiles hidden by
 * its max.
 */
package secret;

import java.util.List;

import app.model.MediaItem;

/**
 * Taps on a media tile: open it, or remove it from the post being written.
 */
public interface MediaClickListener {
  void onMediaClicked(MediaItem item, List<MediaItem> medias);

  void onDeleteMedia(MediaItem item);
}

/*
 * Callbacks a publish screen implements so SecretPresenter can report uploads, removals, privacy
 * loading and the publish result.
 */
package app.secret;

import app.model.MediaItem;
import base.PublishView;

/**
 * The publish screen as SecretPresenter sees it: each media item's upload and removal, and the
 * result of publishing. Any implementation is also cast to TagView by SecretPresenter.
 */
public interface MediaView extends PublishView {

  void showResult(boolean success, String msg);

  void notifyUpload(boolean success, String msg, MediaItem media);

  void showMedia(MediaItem media);

  void onMediaRemoved(MediaItem media);

  void onFinished();

  void onPrivacyLoaded(boolean privacy);
}

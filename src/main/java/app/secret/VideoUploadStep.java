package app.secret;

import android.content.Context;

import java.io.File;

import app.model.MediaItem;

/**
 * Takes the video cover and runs it through the same chain as images. CompressCallback handles
 * success and CompressErrorCallback handles failure.
 */
@SuppressWarnings("WeakerAccess")
class VideoUploadStep implements m9.d_2<File> {
  final SecretPresenter presenter;
  final Context context;
  final String videoPath;
  final MediaItem media;

  VideoUploadStep(SecretPresenter presenter, Context context, String videoPath, MediaItem media) {
    this.presenter = presenter;
    this.context = context;
    this.videoPath = videoPath;
    this.media = media;
  }

  @Override
  public void a(File file) {
    if (presenter.mediaView == null) return;
    new g9.a_2(context)
      .b(file)
      .n(z9.a_2.a())
      .g(j9.a_2.a())
      .j(new CompressCallback(this), new CompressErrorCallback(this));
  }
}

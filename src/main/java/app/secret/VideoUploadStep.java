/*
 * Second step of a video upload. It takes the cover frame file and, while the media view is
 * attached, compresses that image on an IO thread. CompressCallback then receives the result and
 * compresses the video, and failures go to CompressErrorCallback. The fields carry the presenter,
 * context, video path and media item along the chain.
 */
package app.secret;

import android.content.Context;

import java.io.File;

import app.model.MediaItem;
import id.zelory.compressor.Compressor;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
class VideoUploadStep implements Consumer<File> {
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
  public void accept(File file) {
    if (presenter.mediaView == null) return;
    new Compressor(context)
      .compressToFileAsFlowable(file)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new CompressCallback(this), new CompressErrorCallback(this));
  }
}

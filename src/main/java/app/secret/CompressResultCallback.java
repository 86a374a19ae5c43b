/*
 * Receives the result of the video compression. On success it saves the cover image and the
 * compressed video as Parse files, fills the media item with their URLs and names, notifies the
 * view and records the media on the server. On failure it only reports an error to the view.
 */
package app.secret;

import com.parse.ParseFile;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;

class CompressResultCallback implements VideoCompress.CompressListener {
  final CompressCallback compressCallback;
  final File coverFile;
  final String outputPath;

  CompressResultCallback(CompressCallback compressCallback, File coverFile, String outputPath) {
    this.compressCallback = compressCallback;
    this.coverFile = coverFile;
    this.outputPath = outputPath;
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onSuccess() {
    if (compressCallback.step.presenter.mediaView == null) return;
    final ParseFile cover = new ParseFile(coverFile);
    final ParseFile video = new ParseFile(new File(outputPath));

    // The two save() calls block until each upload ends. If either one throws, none of the setters
    // run, the item stays not uploaded, and the view gets the exception message.
    try {
      cover.save();
      video.save();
      compressCallback.step.media.setUrl(cover.getUrl());
      compressCallback.step.media.setThumbnail(cover.getName());
      compressCallback.step.media.setMainUrl(video.getUrl());
      compressCallback.step.media.setUploaded(true);
      compressCallback.step.media.setCaption(video.getName());
      compressCallback.step.presenter.mediaView.notifyUpload(true, "ok", compressCallback.step.media);
      compressCallback.step.presenter.recordMedia(compressCallback.step.media);
    } catch (Exception ex) {
      compressCallback.step.presenter.mediaView.notifyUpload(false, ex.getMessage(), compressCallback.step.media);
    }
  }

  @Override
  public void onFail() {
    if (compressCallback.step.presenter.mediaView != null)
      compressCallback.step.presenter.mediaView.notifyUpload(false, "error", compressCallback.step.media);
  }

  @Override
  public void onProgress(float percent) {

  }
}

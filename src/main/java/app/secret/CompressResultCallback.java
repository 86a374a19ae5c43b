package app.secret;

import com.parse.ParseFile;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;

/**
 * Once compression succeeds, uploads the cover, which becomes url and thumbnail, and the
 * compressed video, which becomes main url and caption.
 */
class CompressResultCallback implements VideoCompress.CompressListener {
  final CompressCallback compressCallback;
  final File sourceFile;
  final String outputPath;

  CompressResultCallback(CompressCallback compressCallback, File sourceFile, String outputPath) {
    this.compressCallback = compressCallback;
    this.sourceFile = sourceFile;
    this.outputPath = outputPath;
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onSuccess() {
    if (compressCallback.step.presenter.mediaView == null) return;
    final ParseFile p1 = new ParseFile(sourceFile);
    final ParseFile p2 = new ParseFile(new File(outputPath));

    // save() blocks, and the item is changed only after both saves succeed. If the second save
    // fails, the cover is already stored but the item stays unchanged and the error message is
    // reported.
    try {
      p1.save();
      p2.save();
      compressCallback.step.media.setUrl(p1.getUrl());
      compressCallback.step.media.setThumbnail(p1.getName());
      compressCallback.step.media.setMainUrl(p2.getUrl());
      compressCallback.step.media.setPausedState(true);
      compressCallback.step.media.setCaption(p2.getName());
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

package app.secret;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * Starts compressing the source video and carries the cover file along for upload. The source path
 * must contain a dot, or substring throws.
 */
class CompressCallback implements Consumer<File> {
  final VideoUploadStep step;

  CompressCallback(VideoUploadStep step) {
    this.step = step;
  }

  @Override
  public void accept(File file) {
    if (step.presenter.mediaView == null) return;

    // the compressed video goes to the cache directory, keeping the source extension
    String outPath = step.context.getCacheDir() + "/avideo" + step.videoPath.substring(step.videoPath.lastIndexOf("."));
    VideoCompress.compressVideoLow(step.videoPath, outPath, new CompressResultCallback(this, file, outPath));
  }

}

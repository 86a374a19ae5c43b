package app.secret;

import java.io.File;

/**
 * Starts compressing the source video and carries the cover file along for upload. The source path
 * must contain a dot, or substring throws.
 */
class CompressCallback implements m9.d_2<File> {
  final VideoUploadStep step;

  CompressCallback(VideoUploadStep step) {
    this.step = step;
  }

  @Override
  public void a(File file) {
    if (step.presenter.mediaView == null) return;

    // the compressed video goes to the cache directory, keeping the source extension
    String outPath = step.context.getCacheDir() + "/avideo" + step.videoPath.substring(step.videoPath.lastIndexOf("."));
    com.vincent.videocompressor.a_2.a(step.videoPath, outPath, new CompressResultCallback(this, file, outPath));
  }

}

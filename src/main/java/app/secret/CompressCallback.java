package app.secret;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.IOException;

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
  public void accept(File file) throws IOException {
    if (step.presenter.mediaView == null) return;

    // the compressed video goes to a new file of its own in the cache directory, keeping the
    // source extension
    String outPath = File.createTempFile("avideo", step.videoPath.substring(step.videoPath.lastIndexOf(".")), step.context.getCacheDir()).getPath();
    VideoCompress.compressVideoLow(step.videoPath, outPath, new CompressResultCallback(this, file, outPath));
  }

}

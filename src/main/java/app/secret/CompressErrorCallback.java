/*
 * Reports a failed compression of the video cover image to any still-attached media view, then
 * logs the error.
 */
package app.secret;

import io.reactivex.functions.Consumer;

class CompressErrorCallback implements Consumer<Throwable> {
  final VideoUploadStep step;

  CompressErrorCallback(VideoUploadStep step) {
    this.step = step;
  }

  @Override
  public void accept(Throwable throwable) {
    if (step.presenter.mediaView != null)
      step.presenter.mediaView.notifyUpload(false, "error", step.media);
    throwable.printStackTrace();

  }
}

package app.secret;

/**
 * Reports a failed cover step for a video and logs the cause. No upload follows.
 */
class CompressErrorCallback implements m9.d_2<Throwable> {
  final VideoUploadStep step;

  CompressErrorCallback(VideoUploadStep step) {
    this.step = step;
  }

  @Override
  public void a(Throwable throwable) {
    if (step.presenter.mediaView != null)
      step.presenter.mediaView.notifyUpload(false, "error", step.media);
    throwable.printStackTrace();

  }
}

package app.secret;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

class UploadDoneCallback implements SaveCallback {
  final CoverUploadCallback uploadCallback;
  final ParseFile pf;

  UploadDoneCallback(CoverUploadCallback uploadCallback, ParseFile pf) {
    this.uploadCallback = uploadCallback;
    this.pf = pf;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      // Marking the item uploaded is what lets removeMedia delete it later. recordMedia runs even
      // when the view has gone, so the server still gets the file.
      uploadCallback.media.setUploaded(true);
      uploadCallback.media.setCaption(pf.getName());
      uploadCallback.media.setMainUrl(pf.getUrl());
      uploadCallback.presenter.recordMedia(uploadCallback.media);
      if (uploadCallback.presenter.mediaView != null)
        uploadCallback.presenter.mediaView.notifyUpload(true, "ok", uploadCallback.media);
    } else {
      if (uploadCallback.presenter.mediaView != null)
        uploadCallback.presenter.mediaView.notifyUpload(false, e.getMessage(), uploadCallback.media);
    }
  }
}

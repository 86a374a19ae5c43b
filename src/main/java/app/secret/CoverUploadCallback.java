/*
 * Takes the compressed image file, wraps it in a Parse file and starts a background save.
 * UploadDoneCallback then applies the result to the media item and the view.
 */
package app.secret;

import com.parse.ParseFile;

import java.io.File;

import app.model.MediaItem;
import io.reactivex.functions.Consumer;

class CoverUploadCallback implements Consumer<File> {
  final SecretPresenter presenter;
  final MediaItem media;

  CoverUploadCallback(SecretPresenter presenter, MediaItem media) {
    this.presenter = presenter;
    this.media = media;
  }

  @Override
  public void accept(File file) {
    if (presenter.mediaView == null) return;
    final ParseFile pf = new ParseFile(file);
    pf.saveInBackground(new UploadDoneCallback(this, pf));

  }
}

/*
 * Receives tag lists from SecretPresenter and tag taps from TagAdapter.
 */
package app.secret;

import java.util.List;

import base.LoadingView;
import app.model.HashTag;

public interface TagView extends LoadingView {
  void showTags(List<HashTag> objects);

  void onTagClicked(HashTag model);
}

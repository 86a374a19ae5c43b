/*
 * Callbacks SecretPresenter uses to show post pages, the end of the data, likes, reports and
 * deletions, plus click hooks and a presenter getter.
 */
package app.secret;

import java.util.List;

import base.LoadingView;
import app.model.Post;

public interface SecretView extends LoadingView {

  void setSecrets(List<Post> posts);

  void onReported(Post post);

  void onDeleted(Post post);

  void onAuthorClicked(Post post);

  void addSecrets(List<Post> secrets);

  void onAddressClicked(Post post);

  void onNoMoreData();

  void onSecretChanged(Post post);

  SecretPresenter getPresenter();
}

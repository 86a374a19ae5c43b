/*
 * Shows a paged feed of posts with a row of hashtags, pull-to-refresh and loading of further pages
 * on scroll. Every load goes through SecretPresenter.loadSecrets with the current userId,
 * tagFilter and searchText plus a last item: null asks for the first page, and the adapter's last
 * post asks for the next. Tag clicks, address clicks, loadUserFeed and loadFirstPage change one of
 * these filters and reload from the first page. Results come back through setSecrets and
 * addSecrets, and loading state through showLoading.
 */
package com.torletor.onenight.ui.secrets;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torletor.onenight.R;
import com.torletor.onenight.chat.ImageShowActivity;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;

import app.model.HashTag;
import app.model.MediaItem;
import app.model.Post;
import secret.MediaClickListener;
import secret.SecretAdapter;
import app.secret.SecretPresenter;
import app.secret.SecretView;
import app.secret.TagAdapter;
import app.secret.TagView;
import app.session.UserSession;

import common.ListUtils;
import common.ToastUtil;

import java.util.List;

public class SecretFragment extends Fragment implements SecretView, TagView, MediaClickListener {
  @BindView(R.id.rv_tags)
  RecyclerView rvTags;
  @BindView(R.id.rv_secrets)
  RecyclerView rvSecrets;
  @BindView(R.id.srl)
  SwipeRefreshLayout srl;
  @BindView(R.id.pb)
  ProgressBar pb;

  /**
   * Created in onCreate so it already exists when onCreateView starts loading.
   */
  SecretPresenter presenter;
  TagAdapter tagAdapter;
  SecretAdapter secretAdapter;
  /**
   * Set only by onAddressClicked; once set it stays for every later load.
   */
  private String searchText;
  /**
   * Set by a tag click and kept for refreshes, later pages and feed switches.
   */
  private HashTag tagFilter;
  /**
   * Null loads every user's posts; loadUserFeed sets it to the signed-in user's id.
   */
  private String userId;

  public void initViews() {
    srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A refresh passes a null last item, so it reloads from the first page with the current
        // user, tag and searchText.
        presenter.loadSecrets(userId, tagFilter, searchText, null);
      }
    });

    tagAdapter = new TagAdapter(this, SecretPresenter.MODE_SHOW);
    secretAdapter = new SecretAdapter(this);
    rvTags.setLayoutManager(
        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    rvTags.setAdapter(tagAdapter);
    rvTags.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Leaves a 10-pixel gap to the right of each tag.
        outRect.right = 10;
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    rvSecrets.setLayoutManager(layoutManager);
    rvSecrets.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A 2-pixel gap below each post separates the rows.
        outRect.bottom = 2;
      }
    });

    rvSecrets.setAdapter(secretAdapter);
    rvSecrets.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling down to the end of the list loads the next page.
        if (dy > 0) {
          // The cast holds because initViews sets a LinearLayoutManager on rvSecrets.
          if (ListUtils.isLastItemVisible((LinearLayoutManager) rvSecrets.getLayoutManager())) {
            // The adapter's last post serves as the cursor, so the presenter can return only posts
            // after it.
            presenter.loadSecrets(userId, tagFilter, searchText, secretAdapter.getLastItem());
          }
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
  }

  public void openDetail(String uid) {
    Intent intent = new Intent(getActivity(), DetailActivity.class);
    intent.putExtra(DetailActivity.friendIdExtra, uid);
    startActivity(intent);
  }

  /**
   * Opens the VIP screen with an action type and, when given, the user id.
   */
  public void openVip(int type, String uid) {
    Intent intent = new Intent(getActivity(), VIPActivity.class);
    intent.putExtra("actionType", type);
    if (uid != null) {
      intent.putExtra("userId", uid);
    }
    startActivity(intent);
  }

  @Override
  public void onMediaClicked(MediaItem mediaItem, List<MediaItem> medias) {
    if (mediaItem.isImage()) {
      Intent intent = new Intent(getActivity(), ImageShowActivity.class);
      String mainUrl = mediaItem.getMainUrl();
      intent.putExtra("extra_url", mediaItem.isLocal() ? mediaItem.getSource() : mainUrl);
      intent.putExtra("extra_thumb_url", mediaItem.getThumbnail());
      startActivity(intent);
    } else if (mediaItem.isVideo()) {
      Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
      intent.putExtra("video_url", mediaItem.getMainUrl());
      startActivity(intent);
    }
  }

  @Override
  public void showLoading(boolean showLoading) {
    // Hiding also stops the swipe-refresh spinner, so one call ends both indicators.
    if (showLoading) {
      pb.setVisibility(View.VISIBLE);
    } else {
      pb.setVisibility(View.GONE);
      srl.setRefreshing(false);
    }
  }

  @Override
  public void onDeleteMedia(MediaItem mediaItem) {

  }

  /**
   * Switches back to all users but keeps the current tag and search text.
   */
  public void loadFirstPage() {
    userId = null;
    presenter.loadSecrets(userId, tagFilter, searchText, null);
  }

  @Override
  public void onNoMoreData() {
    ToastUtil.show(getActivity(), R.string.no_more_data);
  }

  @Override
  public void setSecrets(List<Post> secrets) {
    // setSecrets replaces the list for a first page; addSecrets appends a later page.
    secretAdapter.setSecrets(secrets);
  }

  @Override
  public void addSecrets(List<Post> secrets) {
    secretAdapter.appendSecrets(secrets);
  }

  @Override
  public SecretPresenter getPresenter() {
    return presenter;
  }

  @Override
  public void showTags(List<HashTag> tags) {
    tagAdapter.setTags(tags);
    tagAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The presenter is built before super.onCreate and so before any view method uses it.
    presenter = new SecretPresenter(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_secret, container, false);
    ButterKnife.bind(this, rootView);
    initViews();
    // Tags and the first page load each time the view is created.
    presenter.loadTags(SecretPresenter.MODE_SHOW);
    loadFirstPage();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  @Override
  public void onTagClicked(HashTag tag) {
    tagFilter = tag;
    // A new tag reloads from the first page.
    presenter.loadSecrets(userId, tag, searchText, null);
  }

  @Override
  public void onAuthorClicked(Post post) {
    // Authors the session allows chatting with open their detail page; others open the VIP screen
    // with action type 12 and the author's id.
    if (UserSession.instance.canChatWith(post.getUid())) {
      openDetail(post.getUid());
    } else {
      openVip(12, post.getUid());
    }
  }

  @Override
  public void onReported(Post post) {
    // A reported post is dropped from the list in the same way as a deleted one.
    secretAdapter.removeSecret(post);
  }

  @Override
  public void onDeleted(Post post) {
    secretAdapter.removeSecret(post);
  }

  @Override
  public void onSecretChanged(Post post) {
    // Only the changed post's row is updated; the rest of the list stays as loaded.
    secretAdapter.updateSecret(post);
  }

  public void loadUserFeed() {
    // Shows the signed-in user's own posts, still filtered by the current tag and search text.
    userId = UserSession.instance.getUserId();
    presenter.loadSecrets(userId, tagFilter, searchText, null);
  }

  @Override
  public void onAddressClicked(Post post) {
    // searchText comes from the post's address and is then used by every later load.
    searchText = post.getAddress();
    presenter.loadSecrets(userId, tagFilter, searchText, null);
  }
}

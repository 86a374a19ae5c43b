package com.torletor.onenight.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mvp.DataView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.PreferenceStore;

import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import common.ListUtils;
import common.ToastUtil;

import app.match.UserListPresenter;
import app.model.UserInfo;
import app.session.UserSession;
import base.BaseActivity;
import adapter.UserAdapter;

import java.util.List;

/**
 * Paged three-column grid of users for one of four lists, chosen by EXTRA_TYPE. Without the extra
 * it shows TYPE_LIKE_ME.
 */
public class ListActivity extends BaseActivity implements DataView {

    @BindView(R.id.pb)
    AVLoadingIndicatorView avLoadingIndicatorView;
    @BindView(R.id.iv_no_more)
    ImageView ivNoMore;
    @BindView(R.id.rv_friends)
    RecyclerView rvFriends;
    @BindView(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.toolBar)
    Toolbar toolBar;

    public static String EXTRA_TYPE = "extra_type";

    public static int TYPE_LIKE_ME = 1;
    public static int TYPE_VIEW_ME = 2;
    public static int TYPE_MATCHES = 3;
    public static int TYPE_MY_LIKES = 4;

    private int listType;
    private UserAdapter adapter;
    UserListPresenter presenter;

    public void initViews() {
        toolBar.setTitle("");
        setSupportActionBar(toolBar);

        // Only the like-me and viewed-me lists show a time on each item.
        boolean hasTime = listType == TYPE_LIKE_ME || listType == TYPE_VIEW_ME;
        adapter = new UserAdapter(this, hasTime);
        // GridLayoutManager extends LinearLayoutManager, which is what isScrolledToEnd accepts.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rvFriends.setLayoutManager(layoutManager);
        rvFriends.setAdapter(adapter);
        rvFriends.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll that reaches the end loads more. The offset is the
                // current item count, so with 30 items the next page starts at 30.
                if (dy > 0 && ListUtils.isScrolledToEnd(layoutManager)) {
                    if (listType == TYPE_LIKE_ME) {
                        presenter.loadLikedMePage(adapter.getItemCount());
                    } else if (listType == TYPE_VIEW_ME) {
                        presenter.loadViewedMePage(adapter.getItemCount());
                    } else if (listType == TYPE_MATCHES) {
                        presenter.loadMatchedMePage(adapter.getItemCount());
                    } else if (listType == TYPE_MY_LIKES) {
                        presenter.loadMyLikesPage(adapter.getItemCount());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    public void loadData() {
        if (listType == TYPE_LIKE_ME) {
            tvTitle.setText(R.string.who_likes_me);
            presenter.loadLikedMe();
            // Loading or refreshing a list clears that list's unread counter.
            UserSession.instance.clearLikeUnread();
        } else if (listType == TYPE_VIEW_ME) {
            tvTitle.setText(R.string.who_viewed_me);
            presenter.refreshViewedMe();
            UserSession.instance.clearViewUnread();
        } else if (listType == TYPE_MATCHES) {
            tvTitle.setText(R.string.matches);
            presenter.loadMatchedMe();
            UserSession session = UserSession.instance;
            session.clearMatchUnread();
            PreferenceStore.setMatchCount(this, session.getMatchUids().size());
        } else if (listType == TYPE_MY_LIKES) {
            tvTitle.setText(R.string.my_likes);
            presenter.refreshMyLikes();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returned data carries EXTRA_REFRESH set to true. The request code
        // is not checked.
        if (data != null && data.getBooleanExtra(MainActivity.EXTRA_REFRESH, false)) {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);

        // listType must be set before initViews, because the adapter's hasTime flag depends on it.
        listType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LIKE_ME);
        initViews();
        presenter = new UserListPresenter(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachLikeView();
    }

    public void openDetail(UserInfo userInfo) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(DetailActivity.friendIdExtra, userInfo.getObjectId());
        // 1002 is not checked in onActivityResult; any result that carries the refresh flag
        // reloads the list.
        startActivityForResult(intent, 1002);
    }

    public void openVip(UserInfo userInfo) {
        Intent intent = new Intent(this, VIPActivity.class);
        // actionType is set only for like-me (2) and viewed-me (14); other list types send none.
        if (listType == TYPE_LIKE_ME) {
            intent.putExtra("actionType", 2);
        } else if (listType == TYPE_VIEW_ME) {
            intent.putExtra("actionType", 14);
        }
        if (userInfo != null) {
            intent.putExtra("userId", userInfo.getObjectId());
        }
        startActivity(intent);
    }

    @Override
    public void showUsers(List<UserInfo> list) {
        adapter.setData(list);
        // The adapter receives the list even when it is null. A null or empty list shows the empty
        // view.
        if (list != null && list.size() > 0) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void showMoreUsers(List<UserInfo> list) {
        // An empty page leaves the adapter untouched and only shows the no-more toast.
        if (list != null && list.size() > 0) {
            adapter.addData(list);
        } else {
            showNoMoreData();
        }
    }

    public void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            ivNoMore.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.empty);
        } else {
            ivNoMore.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean visible) {

    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.show();
        } else {
            // Hiding also stops the swipe-refresh spinner. The indicator is hidden but its
            // visibility is not set to GONE.
            swipeRefreshLayout.setRefreshing(false);
            avLoadingIndicatorView.hide();
        }
    }

    @Override
    public void onUserClick(UserInfo friend) {
        // my likes and matches open directly; other lists need access or VIP
        if (UserSession.instance.canChatWithUser(friend) || listType == TYPE_MY_LIKES || listType == TYPE_MATCHES) {
            openDetail(friend);
        } else {
            openVip(friend);
        }
    }

    public void showNoMoreData() {
        ToastUtil.showRes(R.string.no_more_data);
    }

    @Override
    public Context getContext() {
        return this;
    }
}

/*
 * Shows a two-column grid of nearby users, filled by a UserListPresenter that reports back through
 * the NearbyView callbacks. The presenter is built in onCreate, the views are bound and the first
 * load starts in onCreateView, and the presenter is detached in onDestroy. Three things reload the
 * first page with loadNearby: pull-to-refresh, a refresh call from MainActivity, and a returning
 * result carrying EXTRA_REFRESH. Scrolling down at the end of the grid asks for the next page with
 * loadNearbyPage. Every request passes the distance preference as read from PreferenceStore at
 * that moment.
 */
package com.torletor.onenight.ui.latest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import views.NearbyView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torletor.onenight.R;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import app.model.UserInfo;
import app.match.UserListPresenter;
import app.util.PreferenceStore;
import common.ListUtils;
import common.ToastUtil;
import adapter.FriendAdapter;

import java.util.List;

/**
 * Nearby-users tab shown as a two-column grid. It supports pull-to-refresh and loads more pages
 * when scrolled to the end. The presenter reports back through the NearbyView callbacks.
 */
public class LatestFragment extends Fragment implements NearbyView {

    @BindView(R.id.rv_friends)
    RecyclerView rvFriends;

    @BindView(R.id.srf)
    SwipeRefreshLayout srf;

    @BindView(R.id.pb)
    AVLoadingIndicatorView loadingIndicatorView;

    UserListPresenter presenter;

    FriendAdapter adapter;

    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs once per fragment instance, rather than in onCreateView,
        // which can run again; so the presenter exists before the first loadNearby call.
        presenter = new UserListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Binding must come before initRecyclerView and the first load, because both use the bound
        // views.
        ButterKnife.bind(this, view);
        initRecyclerView();
        presenter.loadNearby(PreferenceStore.getShowDistance(getActivity()));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter's link to this fragment when the fragment itself is destroyed, not
        // merely its view.
        presenter.detachNearbyView();
    }

    @Override
    public void showNearby(List<UserInfo> users) {
        // A null or empty first page shows the no-data panel; the adapter receives the list either
        // way, null included.
        if (users != null && users.size() > 0) {
            setNoDataVisible(false);
        } else {
            setNoDataVisible(true);
        }
        adapter.setData(users);
    }

    public void onLoadingChanged(boolean show) {
    }

    @Override
    public void detach() {
        // Detaching clears both the page indicator and the swipe spinner through
        // setLoading(false).
        setLoading(false);
    }

    @Override
    public void setLoading(boolean show) {
        // Showing turns on only the page indicator; hiding also stops the pull-to-refresh spinner,
        // so one setLoading(false) ends either kind of load.
        setPageLoading(show);
        if (!show) {
            srf.setRefreshing(false);
        }
    }

    @Override
    public void setPageLoading(boolean show) {
        if (show) {
            loadingIndicatorView.setVisibility(View.VISIBLE);
            loadingIndicatorView.show();
        } else {
            loadingIndicatorView.hide();
            loadingIndicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void openDetail(UserInfo userInfo) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(DetailActivity.friendExtra, userInfo);
        // Request code 1002 is not checked on return; onActivityResult reacts to any result that
        // carries the refresh flag.
        startActivityForResult(intent, 1002);
    }

    @Override
    public void appendNearby(List<UserInfo> users) {
        // A null or empty next page means the list is exhausted, so the user gets a toast and the
        // grid is left unchanged.
        if (users != null && users.size() > 0) {
            adapter.addData(users);
        } else {
            showNoMoreData();
        }
    }

    public void initRecyclerView() {
        adapter = new FriendAdapter(this);
        // A span count of 2 lays users out side by side in two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        rvFriends.setLayoutManager(layoutManager);
        rvFriends.setAdapter(adapter);
        srf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadNearby(PreferenceStore.getShowDistance(getActivity()));
            }
        });
        srf.setColorSchemeResources(R.color.colorAccent);
        rvFriends.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // load the next page when scrolling down to the end of the grid
                if (dy > 0 && ListUtils.isAtEnd(layoutManager)) {
                    // onScrolled fires for each scroll step, so loadNearbyPage can be called
                    // several times in a row while the grid stays at its end and keeps moving
                    // down; dy > 0 ignores upward scrolls.
                    presenter.loadNearbyPage(PreferenceStore.getShowDistance(getActivity()));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The missing-extra default is false, so only a result that explicitly sets
            // EXTRA_REFRESH reloads the list.
            boolean needRefresh = data.getBooleanExtra(MainActivity.EXTRA_REFRESH, false);
            if (needRefresh) {
                presenter.loadNearby(PreferenceStore.getShowDistance(getActivity()));
            }
        }
    }

    public void setNoDataVisible(boolean show) {
        llNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showNoMoreData(){
        ToastUtil.show(R.string.no_more_data);
    }

    /**
     * Public entry used by MainActivity to reload the first page after the user or location
     * changes.
     */
    public void refresh() {
        presenter.loadNearby(PreferenceStore.getShowDistance(getActivity()));
    }
}

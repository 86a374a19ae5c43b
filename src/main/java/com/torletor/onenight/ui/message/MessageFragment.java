package com.torletor.onenight.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dailycation.base.widget.SettingItemView;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.secrets.SecretsActivity;

import app.core.ImManager;
import app.model.UserInfo;
import app.session.ConfigManager;
import app.session.UserSession;
import app.resources.PurchaseListener;
import event.RefreshListener;

/**
 * Entry screen for the like, view, match, message and secrets lists, with unread badges on each
 * entry and a VIP tip.
 */
public class MessageFragment extends Fragment implements RefreshListener, PurchaseListener {

    @BindView(R.id.siv_like_me)
    SettingItemView sivLikeMe;
    @BindView(R.id.siv_matches)
    SettingItemView sivMatches;
    @BindView(R.id.siv_messages)
    SettingItemView sivMessages;
    @BindView(R.id.siv_secrets)
    SettingItemView sivSecrets;
    @BindView(R.id.siv_view_me)
    SettingItemView sivViewMe;

    @BindView(R.id.tv_vip_tip)
    TextView tvVipTip;

    UserInfo currentUser;

    private void openSecrets() {
        Intent intent = new Intent(getActivity(), SecretsActivity.class);
        startActivity(intent);
    }

    private void openVip() {
        Intent intent = new Intent(getActivity(), VIPActivity.class);
        startActivity(intent);
    }

    private void openChatList() {
        Intent intent = new Intent(getActivity(), ChatListActivity.class);
        startActivity(intent);
    }

    public void updateSecretsVisibility() {
        // The unread listener is added here and removed in onDestroyView, so it lives as long as
        // the view does.
        ImManager.getInstance().addUnreadListener(this);
        boolean closeSecrets = ConfigManager.getInstance().isSecretsClosed();
        sivSecrets.setVisibility(closeSecrets ? View.GONE : View.VISIBLE);
    }

    public void refreshUserInfo() {
        currentUser = UserSession.instance.getCurrentUser();
        // Without a current user, the badges and VIP tip keep their previous values.
        if (currentUser != null) {
            setVipTip(currentUser.isVip());
            sivLikeMe.setUnReadCount(currentUser.getLikeUnread());
            sivViewMe.setUnReadCount(currentUser.getViewUnread());
            sivMessages.setUnReadCount(ImManager.getInstance().getUnreadCount());
            sivMatches.setUnReadCount(currentUser.getMatchUnread());
        }
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_vip:
                // Members who are already VIP get no action from cl_vip.
                if (!UserSession.instance.isVip()) {
                    openVip();
                }
                break;
            case R.id.siv_like_me:
                openList(ListActivity.TYPE_LIKE_ME);
                break;
            case R.id.siv_my_like:
                openList(ListActivity.TYPE_MY_LIKES);
                break;
            case R.id.siv_view_me:
                openList(ListActivity.TYPE_VIEW_ME);
                break;
            case R.id.siv_matches:
                openList(ListActivity.TYPE_MATCHES);
                break;
            case R.id.siv_messages:
                openChatList();
                break;
            case R.id.siv_secrets:
                openSecrets();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        updateSecretsVisibility();
        return view;
    }

    @Override
    public void onDestroyView() {
        ImManager.getInstance().removeUnreadListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session listener is attached only while the fragment is resumed.
        UserSession.instance.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before re-adding the listener picks up any changes made while paused.
        refreshUserInfo();
        UserSession.instance.addListener(this);
    }

    public void openList(int type) {
        Intent intent = new Intent(getActivity(), ListActivity.class);
        intent.putExtra(ListActivity.EXTRA_TYPE, type);
        startActivity(intent);
    }

    @Override
    public void onUserUpdated(UserInfo userInfo) {
        refreshUserInfo();
    }

    @Override
    public void onUnreadCountChanged(int count) {
        // The messages badge takes the count directly; the other badges change only through
        // refreshUserInfo.
        sivMessages.setUnReadCount(count);
    }

    public void setVipTip(boolean isVip) {
        this.tvVipTip.setText(isVip ? R.string.already_member : R.string.vip_tip);
    }
}

/*
 * Shows candidate profiles one card at a time from a list that UserListPresenter fills through
 * setMatches. The like and pass buttons send the card at index 0 to the presenter, and
 * onLikeResult or refresh drop it and show the next; an emptied list triggers another load. The
 * acting flag links a button press to its result so that only one request per card is in flight.
 * showCard both draws the card and records its object id in the "default" preferences.
 */
package com.torletor.onenight.ui.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.detail.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.match.UserListPresenter;
import app.model.UserInfo;
import app.util.SessionErrorHandler;
import views.MatchListView;
import views.UserActionView;

/**
 * Match tab: a deck of candidate cards, one shown at a time. Like or pass sends the top card to
 * the presenter and shows the next one; the last shown card's uid is kept under "last_user", so
 * the next load resumes after it.
 */
public class MatchFragment extends Fragment implements MatchListView, UserActionView {

    /**
     * Created in onCreate and detached in onDestroy, so it outlives view recreation within one
     * fragment instance.
     */
    UserListPresenter presenter;
    /**
     * Index 0 is always the card on screen; setMatches replaces the whole list.
     */
    List<UserInfo> users = new ArrayList<>();
    // Set while a like or pass is in flight, so one card is not acted on twice
    boolean acting;

    View llCard;
    ImageView ivAvatar;
    TextView tvName;
    TextView tvAge;
    View tvEmpty;
    View pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so presenter callbacks may arrive while the view fields
        // are still null.
        presenter = new UserListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match, container, false);
        llCard = view.findViewById(R.id.ll_card);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvName = view.findViewById(R.id.tv_name);
        tvAge = view.findViewById(R.id.tv_age);
        tvEmpty = view.findViewById(R.id.tv_empty);
        pb = view.findViewById(R.id.pb);
        view.findViewById(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a request is pending or the deck is empty.
                if (!users.isEmpty() && !acting) {
                    acting = true;
                    presenter.like(users.get(0));
                }
            }
        });
        view.findViewById(R.id.btn_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!users.isEmpty() && !acting) {
                    acting = true;
                    presenter.dislike(users.get(0));
                }
            }
        });
        // Opens the detail screen for the card on screen and does not change the deck.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!users.isEmpty()) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra(DetailActivity.friendExtra, users.get(0));
                    startActivity(intent);
                }
            }
        });
        // Every new view asks for a fresh batch, replacing whatever list was kept.
        loadMatches();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    /**
     * Called by MainActivity too, after the filter or the location changed.
     */
    public void loadMatches() {
        presenter.loadMatches();
    }

    public void showCard() {
        // Presenter callbacks can arrive before onCreateView; the list is kept and shown later.
        if (llCard == null) {
            return;
        }
        llCard.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        if (users.isEmpty()) {
            return;
        }
        UserInfo user = users.get(0);
        tvName.setText(user.getName());
        tvAge.setText(String.valueOf(user.getAge()));
        Glide.with(this).load(user.getPhotoUrl()).into(ivAvatar);
        // Written each time a card is shown, so the stored id always follows the top card.
        getContext().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("last_user", user.getObjectId()).apply();
    }

    // Drops the top card; an emptied deck asks for the next batch
    public void showNext() {
        // Cleared first, so the next card's buttons work even when a reload follows.
        acting = false;
        if (!users.isEmpty()) {
            users.remove(0);
        }
        // Reloading with an empty deck shows the empty view until setMatches fills it.
        if (users.isEmpty()) {
            loadMatches();
        }
        showCard();
    }

    @Override
    public void detach() {
        // No location yet: nothing to load
        setLoading(false);
        showCard();
    }

    @Override
    public void setLoading(boolean loading) {
        if (pb != null) {
            pb.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoading(boolean show) {
        setLoading(show);
    }

    @Override
    public void setMatches(List<UserInfo> list) {
        // The list is copied, so later edits by the caller do not move the deck; null becomes an
        // empty deck.
        users = list != null ? new ArrayList<>(list) : new ArrayList<UserInfo>();
        acting = false;
        showCard();
    }

    @Override
    public void refresh() {
        // Treated like a completed like or pass: the top card is dropped.
        showNext();
    }

    @Override
    public void onLikeResult(boolean liked, String uid, ParseException e) {
        // On failure the card stays on screen and acting is cleared, so the user can press again.
        if (e == null) {
            showNext();
        } else {
            acting = false;
            SessionErrorHandler.handleCallbackError(this, e);
        }
    }
}

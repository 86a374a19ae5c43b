package app.match;

import model.User;

/**
 * Actions of the match list screen, implemented by UserListPresenter.
 */
public interface MatchContract {
    void loadMatches();
    void like(User otherUser);
    void dislike(User otherUser);
    void detach();
}

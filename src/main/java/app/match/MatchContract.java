/*
 * Match-list actions a presenter provides: load, like, dislike and detach.
 */
package app.match;

import app.model.UserInfo;

public interface MatchContract {
    void loadMatches();
    void like(UserInfo otherUser);
    void dislike(UserInfo otherUser);
    void detach();
}

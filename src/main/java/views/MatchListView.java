/*
 * Match tab contract on top of base.PublishView: a loading flag, the full candidate list and a
 * detach request.
 */
package views;

import java.util.List;

import app.model.UserInfo;
import base.PublishView;

/**
 * Match tab: the candidates from get_match_list. Without a location the view is told to detach.
 */
public interface MatchListView extends PublishView {
    void detach();

    void setLoading(boolean loading);

    void setMatches(List<UserInfo> users);
}

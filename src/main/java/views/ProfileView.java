/*
 * Profile screen contract fed through separate calls for the user, its ExtendUserObject and its
 * VideoObject, plus a loading flag and refreshProfile.
 */
package views;

import android.content.Context;

import app.model.ExtendUserObject;
import app.model.UserInfo;
import app.model.VideoObject;

/**
 * One user's profile: the user, its extended data and video, and a reload after block or report.
 */
public interface ProfileView {
    Context getContext();

    void setLoading(boolean loading);

    void showUser(UserInfo user);

    void showEtd(ExtendUserObject etd);

    void showVideo(VideoObject video);

    void refreshProfile();
}

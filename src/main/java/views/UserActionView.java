/*
 * Callbacks after a like or a pass; onLikeResult also names the target uid and the like state.
 */
package views;

import com.parse.ParseException;

/**
 * Results of like and pass: a like reports its outcome (e null on success), a pass asks for a
 * refresh.
 */
public interface UserActionView {
    void refresh();

    void onLikeResult(boolean liked, String uid, ParseException e);
}

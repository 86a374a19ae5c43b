/*
 * Adapts a cloud function's result to a get callback: done forwards the extended user object or
 * the error, together with the caller's callback, to UserSession.Companion.dispatchUserFetched.
 */
package app.session;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;

import app.model.ExtendUserObject;

/**
 * Result of get_etd: hands the extended user object on to UserSession, which stores it on the
 * current user and answers the caller's callback.
 */
public class MediaView implements FunctionCallback<ExtendUserObject> {
    private final GetCallback<ExtendUserObject> callback;

    public MediaView(GetCallback<ExtendUserObject> callback) {
        this.callback = callback;
    }

    @Override
    public void done(ExtendUserObject result, ParseException e) {
        // Result and error are passed on as they came; choosing between success and failure is
        // left to dispatchUserFetched.
        UserSession.Companion.dispatchUserFetched(callback, result, e);
    }
}

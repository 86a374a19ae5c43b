/*
 * Callbacks for account hide, logout and deletion results; the exception is null on success.
 */
package app.account;

import com.parse.ParseException;

public interface AccountListener {
    void onAccountHiddenChanged(ParseException e);
    void onLoggedOut(ParseException e);
    void onAccountDeleted(ParseException e);
}

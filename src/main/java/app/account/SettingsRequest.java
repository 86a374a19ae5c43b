/*
 * Login screen callbacks for bind, login and registration outcomes, and for which login options to
 * show.
 */
package app.account;

import base.PublishView;

public interface SettingsRequest extends PublishView {

    void onBindSuccess();

    void onLoginSuccess();
    void onRegisterRequired(String loginId, int loginType, String loginToken, String email);

    void showLoginOptions(boolean showFb, boolean hasFbDeprecated);
}

/*
 * Singleton that reads app-wide flags from a cached ParseConfig and per-user flags from the
 * current UserInfo. isSecretsClosed returns false until refresh has run, because the cache starts
 * empty.
 */
package app.session;

import android.content.Context;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.Locale;

import app.model.UserInfo;

/**
 * Settings that the screens read: the app-wide Parse Config (re-fetched by refresh()) and the
 * user's own push setting, which the push_config cloud call writes on the _User as "push_all"
 * (reload() re-fetches the user). {@link #config} is the single instance.
 */
public class ConfigManager {

    public static final ConfigManager config = new ConfigManager();

    private ParseConfig parseConfig;

    public static ConfigManager getInstance() {
        return config;
    }

    public void refresh() {
        // The locally cached config is used at once. The background fetch replaces it only on
        // success, so an error keeps the older config.
        parseConfig = ParseConfig.getCurrentConfig();
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig pConfig, ParseException e) {
                if (e == null) {
                    parseConfig = pConfig;
                }
            }
        });
    }

    public void reload() {
        // Re-fetches the user without a callback and then the config, and the two finish
        // independently.
        UserSession.instance.refreshCurrentUser(null);
        refresh();
    }

    /** push_all is 1 or 0 as sent by push_config; a user that never set it gets all pushes. */
    public boolean isPushAllEnabled() {
        UserInfo user = UserSession.instance.getCurrentUser();
        // A user saved with push_all 0 gets false, while no user or no key gives true.
        return user == null || !user.has("push_all") || user.getInt("push_all") == 1;
    }

    /** Parse Config key "close_secrets" hides the secrets entry. */
    public boolean isSecretsClosed() {
        return parseConfig != null && parseConfig.getBoolean("close_secrets");
    }

    /** Distances in kilometres except where miles are the custom (US, UK, Liberia, Myanmar). */
    public boolean useKilometers(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale counts as no country, so kilometres are used.
        String country = locale == null ? "" : locale.getCountry();
        return !("US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country));
    }
}

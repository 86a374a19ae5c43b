/*
 * Singleton that reads the unlock switch from the locally cached Parse Config and fetches nothing
 * itself.
 */
package app.session;

import com.parse.ParseConfig;

/**
 * App-wide unlock switch: Parse Config key "unlock_all" opens chat and profiles to every user.
 * It is off unless the server config sets it.
 */
public class AccessManager {

    private static final AccessManager instance = new AccessManager();

    public static AccessManager getInstance() {
        return instance;
    }

    public boolean isUnlocked() {
        ParseConfig config = ParseConfig.getCurrentConfig();
        // With no cached config the app counts as locked.
        return config != null && config.getBoolean("unlock_all");
    }
}

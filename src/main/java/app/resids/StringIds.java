/*
 * Exposes the app name string resource id as one shared constant.
 */
package app.resids;

import com.torletor.onenight.R;

public final class StringIds {
    public static final int resId = R.string.app_name;

}

/*
 * Exposes the loading drawable's resource id as one shared constant.
 */
package app.resids;

import com.torletor.onenight.R;

public final class DrawableIds {
    public static final int resId = R.drawable.ic_loading;
}

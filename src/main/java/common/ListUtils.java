/*
 * Helpers that tell from a LinearLayoutManager whether a list is at its first or last item.
 */
package common;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Scroll-position checks for lists (linear and grid layouts), used to page in more rows.
 */
public class ListUtils {

    /** True when the last item of a non-empty list is on screen. */
    public static boolean isLastItemVisible(LinearLayoutManager layoutManager) {
        int count = layoutManager.getItemCount();
        // With 20 items, a last visible position of 19 gives true; an empty list always gives
        // false.
        return count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1;
    }

    /**
     * Same check as isLastItemVisible, under another name.
     */
    public static boolean isAtEnd(LinearLayoutManager layoutManager) {
        return isLastItemVisible(layoutManager);
    }

    /**
     * Same check as isLastItemVisible, under another name.
     */
    public static boolean isScrolledToEnd(LinearLayoutManager layoutManager) {
        return isLastItemVisible(layoutManager);
    }

    /** True when the first item is on screen. */
    public static boolean isAtTop(LinearLayoutManager layoutManager) {
        // An empty list reports no visible position, so this is false then.
        return layoutManager.findFirstVisibleItemPosition() == 0;
    }
}

/*
 * Builds two lookup tables indexed by ReadMoreTextView.State ordinal, mapping EXPANDED to case 1
 * and COLLAPSED to case 2; any other state keeps the default 0.
 */
package app.resids;

import kr.co.prnd.readmore.ReadMoreTextView;

// Maps ReadMoreTextView states to their switch case indices
public final class ReadMoreSwitchMap {
    public static final int[] stateCases = new int[ReadMoreTextView.State.values().length];
    public static final int[] stateCasesCopy;

    static {
        ReadMoreTextView.State expanded = ReadMoreTextView.State.EXPANDED;
        stateCases[expanded.ordinal()] = 1;
        ReadMoreTextView.State collapsed = ReadMoreTextView.State.COLLAPSED;
        stateCases[collapsed.ordinal()] = 2;
        // Filled the same way as stateCases but allocated as its own array, so writing to one
        // leaves the other unchanged.
        stateCasesCopy = new int[ReadMoreTextView.State.values().length];
        stateCasesCopy[expanded.ordinal()] = 1;
        stateCasesCopy[collapsed.ordinal()] = 2;
    }
}

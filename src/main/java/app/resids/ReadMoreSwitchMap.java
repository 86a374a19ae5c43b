package app.resids;

import kr.co.prnd.readmore.ReadMoreTextView;

// Maps ReadMoreTextView states to their switch case indices
public final class ReadMoreSwitchMap {
    /**
     * Indexed by ordinal: EXPANDED maps to 1, COLLAPSED to 2, any other constant stays 0.
     */
    public static final int[] $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State = new int[ReadMoreTextView.State.values().length];
    public static final int[] $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State$;

    static {
        ReadMoreTextView.State expanded = ReadMoreTextView.State.EXPANDED;
        $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State[expanded.ordinal()] = 1;
        ReadMoreTextView.State collapsed = ReadMoreTextView.State.COLLAPSED;
        $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State[collapsed.ordinal()] = 2;
        // Second array holds the same values; both sizes come from values() at class load.
        $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State$ = new int[ReadMoreTextView.State.values().length];
        $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State$[expanded.ordinal()] = 1;
        $SwitchMap$kr$co$prnd$readmore$ReadMoreTextView$State$[collapsed.ordinal()] = 2;
    }
}

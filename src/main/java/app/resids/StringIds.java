package app.resids;

public final class StringIds {
    /**
     * Compile-time constant: callers inline this value, so rebuild them after changing it.
     */
    public static final int resId = 2131820997;

}

/*
 * Reload hook for the host of the nearby and match tabs.
 */
package contract;

/**
 * Host of the nearby and match tabs; reloads both, e.g. after the filter changed.
 */
public interface DataView {
    void refreshFragments();
}

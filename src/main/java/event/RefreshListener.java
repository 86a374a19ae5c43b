/*
 * A single callback that carries the latest unread message total.
 */
package event;

/**
 * Told the new total of unread IM messages (ImManager's unread and conversation listeners).
 */
public interface RefreshListener {
    void onUnreadCountChanged(int count);
}

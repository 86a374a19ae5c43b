package app.collection;

import app.flow.FlowConsumer;

/**
 * A queue that a flow can feed and that can remove a specific item.
 */
public interface RemovableQueue<T> extends FlowConsumer<T> {
  boolean removeItem(T item);
}

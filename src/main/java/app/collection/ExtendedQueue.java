package app.collection;

import app.stream.StreamHandle;

/**
 * Combines indexed queue operations with stream handle control in one type.
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, StreamHandle {
}

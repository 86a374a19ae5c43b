/*
 * Minimal queue contract: take the head, offer an item, check emptiness, clear.
 */
package app.collection;

public interface BasicQueue<T> {
  T poll();

  boolean offer(T item);

  boolean isEmpty();

  void clear();
}

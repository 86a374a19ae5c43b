/*
 * Basic queue that can also report an item's position; findIndex takes an int.
 */
package app.collection;

public interface IndexedQueue<T> extends BasicQueue<T> {
  int findIndex(int item);
}

/*
 * RxJava Flowable subscriber that can also remove a given item on request.
 */
package app.collection;

import io.reactivex.FlowableSubscriber;

public interface RemovableQueue<T> extends FlowableSubscriber<T> {
  boolean removeItem(T item);
}

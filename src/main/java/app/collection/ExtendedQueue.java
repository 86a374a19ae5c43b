/*
 * Joins the index-lookup queue with RxJava's Disposable so implementations can be disposed.
 */
package app.collection;

import io.reactivex.disposables.Disposable;

public interface ExtendedQueue<T> extends IndexedQueue<T>, Disposable {
}

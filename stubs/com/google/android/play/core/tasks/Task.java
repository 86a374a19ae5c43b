// Stand-in for com.google.android.play.core.tasks.Task (Play Core 1.x): the result of a Play Core
// call; listeners are called on the main thread.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}

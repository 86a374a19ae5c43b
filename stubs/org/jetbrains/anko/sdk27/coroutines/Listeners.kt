// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines listeners (onClick, onLongClick; Anko is
// not served here). The real ones run the handler as a coroutine on the UI thread; these run it
// directly on the UI thread, with no coroutines dependency.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

/** returnValue is what the long click reports (true: consumed). */
fun View.onLongClick(returnValue: Boolean = false, handler: (v: View?) -> Unit) {
    setOnLongClickListener { v ->
        handler(v)
        returnValue
    }
}

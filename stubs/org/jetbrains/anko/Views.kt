// Stand-in for the Anko commons view helpers (org.jetbrains.anko: find, textColorResource; Anko is
// not served here). Own code with the same call shapes.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import android.widget.TextView

/** The view with this id, cast to T (throws when there is none). */
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

/** Sets the text colour from a colour resource id (write-only). */
var TextView.textColorResource: Int
    @Deprecated("write-only property", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(colorId) = setTextColor(context.resources.getColor(colorId, context.theme))

// Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs 0.9.x; the served
// 0.9.6.0 needs the pre-AndroidX support library, which is not served).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}

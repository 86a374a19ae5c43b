/*
 * Starts the update check when the update dialog's positive button is tapped, using the activity
 * and request code held by its DialogShowListener.
 */
package app.util;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final DialogShowListener outer;

    ButtonClickListener(DialogShowListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        UpdateUtils.checkForUpdate(outer.activity, outer.requestCode);
    }
}

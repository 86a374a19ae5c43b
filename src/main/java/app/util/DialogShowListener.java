/*
 * Wires the two buttons of the update dialog once it is shown: the positive one starts an update
 * check and the negative one finishes the activity.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {

    final Dialog dialog;
    final Activity activity;
    final int requestCode;


    DialogShowListener(Dialog dialog, Activity activity, int requestCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons exist only after show(), which is why this work runs in onShow. The dialog
        // must be an AlertDialog, or the casts throw.
        Button positiveBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

        // Setting the listener on the Button itself replaces the dialog's default click handling,
        // so the dialog stays open after the tap.
        positiveBtn.setOnClickListener(new ButtonClickListener(this));

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

}

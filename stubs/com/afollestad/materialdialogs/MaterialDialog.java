// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs 0.9.x; the served
// 0.9.6.0 needs the pre-AndroidX support library, which is not served). Own code on the platform
// AlertDialog: the Builder members the app calls, with the 0.9 names and callbacks.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.Collection;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog, this class only wraps an
 * AlertDialog and exposes none of its methods, such as dismiss.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private ListCallback listCallback;
        private SingleButtonCallback positiveCallback;
        private CharSequence positiveText;
        private MaterialDialog dialog;

        public Builder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
            }
            builder.setView(view);
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            builder.setNegativeButton(textRes, null);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> items) {
            this.items = items.toArray(new CharSequence[0]);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public MaterialDialog show() {
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (d, which) -> {
                    if (positiveCallback != null) positiveCallback.onClick(dialog, DialogAction.POSITIVE);
                });
            }
            if (items != null) {
                builder.setItems(items, (d, which) -> {
                    if (listCallback == null) return;
                    ListView list = ((AlertDialog) d).getListView();
                    View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                    listCallback.onSelection(dialog, itemView, which, items[which]);
                });
            }
            dialog = new MaterialDialog(builder.show());
            return dialog;
        }
    }
}

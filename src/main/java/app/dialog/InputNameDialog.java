/*
 * DialogFragment that shows an AlertDialog around a single-line EditText. The setters must be
 * called before it is shown, because onCreateDialog reads the title, default text and request code
 * while building. Each button looks up the host activity as InputNameListener at click time and
 * reports either the typed text or the cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * One-line text input dialog. The result goes to the host activity, which implements
 * {@link InputNameListener}, tagged with the request code.
 */
public class InputNameDialog extends DialogFragment {

    public interface InputNameListener {
        void onInputResult(int requestCode, String input);

        void onCancel();
    }

    private String title;
    private String defaultText;
    /**
     * Returned unchanged with the result so one host can tell several of these dialogs apart. It
     * is 0 if never set.
     */
    private int requestCode;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setDefaultText(String text) {
        this.defaultText = text;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    private InputNameListener listener() {
        // Resolved at click time rather than stored, so a recreated host is found. A host that
        // does not implement the interface gets no callback.
        return getActivity() instanceof InputNameListener ? (InputNameListener) getActivity() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        if (defaultText != null) {
            input.setText(defaultText);
            // Puts the cursor after the preset text so typing adds to it.
            input.setSelection(defaultText.length());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputNameListener l = listener();
                        // The text is passed exactly as typed, possibly empty, and is neither
                        // trimmed nor checked.
                        if (l != null) l.onInputResult(requestCode, input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputNameListener l = listener();
                        if (l != null) l.onCancel();
                    }
                })
                .create();
    }
}

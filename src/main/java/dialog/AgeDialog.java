/*
 * A dialog with a number picker whose OK button sends the picked age to the host activity. Cancel
 * and dismiss send nothing.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torletor.onenight.R;

/**
 * Age picker (18 to 99, starting at 20). The chosen age goes to the host activity's
 * {@link AgeListener}.
 */
public class AgeDialog extends DialogFragment {

    public interface AgeListener {
        void setAge(int age);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(requireContext());
        // Values outside 18 to 99 cannot be picked.
        picker.setMinValue(18);
        picker.setMaxValue(99);
        picker.setValue(20);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_age_title)
                .setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read at click time; if the host does not implement
                        // AgeListener, OK only closes the dialog.
                        if (getActivity() instanceof AgeListener) {
                            ((AgeListener) getActivity()).setAge(picker.getValue());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

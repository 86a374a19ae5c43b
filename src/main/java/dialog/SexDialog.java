/*
 * Builds a two-item list dialog and forwards the tap to the host activity as a gender code.
 * Nothing is returned to whoever showed the fragment.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torletor.onenight.R;

/**
 * Gender choice: 1 = male, 2 = female, sent to the host activity's {@link SexListener}.
 */
public class SexDialog extends DialogFragment {

    public interface SexListener {
        void setGender(int gender);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item order fixes the codes. Index 0 becomes 1 and index 1 becomes 2, so reordering this
        // array changes what setGender receives.
        String[] items = {getString(R.string.male), getString(R.string.female)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_gender_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A host that does not implement SexListener, or a detached fragment, gets
                        // no callback and the tap is dropped.
                        if (getActivity() instanceof SexListener) {
                            ((SexListener) getActivity()).setGender(which + 1);
                        }
                    }
                })
                .create();
    }
}

/*
 * newModalDialog stores the layout id in the arguments bundle, and onCreateDialog reads it back to
 * build an AlertDialog showing that layout. Because the id lives in the arguments rather than in a
 * field, the dialog can be rebuilt after the fragment is recreated.
 */
package com.galvemex.phonak.dsapp.views.discoverpair;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Help dialog showing the given layout, closed with its OK button.
 */
public class ModalDialog extends DialogFragment {

    private static final String LAYOUT = "LAYOUT";

    public static ModalDialog newModalDialog(@LayoutRes int layout) {
        ModalDialog dialog = new ModalDialog();
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was created without newModalDialog. The null OK
        // listener means the button only dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setView(requireArguments().getInt(LAYOUT))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

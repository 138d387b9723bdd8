package com.galvemex.phonak.dsapp.views.discoverpair;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvemex.phonak.dsapp.R;

/**
 * Help dialog on how to switch the aids on for pairing, for rechargeable ("RECHARGEABLE" true) or
 * battery-powered aids.
 */
public class ModalRechargeableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean rechargeable = requireArguments().getBoolean("RECHARGEABLE");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(rechargeable ? R.string.dap_help_rechargeable_title : R.string.dap_help_non_rechargeable_title)
                .setMessage(rechargeable ? R.string.dap_help_rechargeable_body : R.string.dap_help_non_rechargeable_body)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Shows a modal spinner as a DialogFragment. newInstance packs an int into the fragment arguments,
 * onCreate makes the fragment non-cancelable, and onCreateDialog builds a plain Dialog whose only
 * content is a ProgressBar on a transparent window.
 */
package com.lanledor.discoveryexpedition.common.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * <pre>
 * ComLoadingDialog
 * </pre>
 */
public class ComLoadingDialog extends DialogFragment {

    private static final String ARG_TYPE = "type";

    /**
     * The framework recreates fragments through this empty constructor, which is why the type goes
     * into the arguments.
     */
    public ComLoadingDialog() {
    }

    public static ComLoadingDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);

        ComLoadingDialog dialog = new ComLoadingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indicator stays until ConnectServer hides it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(new ProgressBar(requireActivity()));
        // A transparent window background shows the spinner without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}

/*
 * Fragment-hosted date picker that opens on today's date. onCreateDialog casts the host context to
 * DatePickerDialog.OnDateSetListener and passes it to a platform DatePickerDialog, so the host
 * gets the chosen date with no extra wiring. Create it through newInstance and show it from an
 * activity that implements the listener.
 */
package com.lanledor.discoveryexpedition.common.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <pre>
 * ComDatePickerDialog
 * </pre>
 */
public class ComDatePickerDialog extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mComDatePickerDialogListener;

    public ComDatePickerDialog() {
    }

    public static ComDatePickerDialog newInstance() {
        Bundle args = new Bundle();

        ComDatePickerDialog dialog = new ComDatePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The listener is looked up again on every dialog creation, so a recreated fragment binds
        // to its new host. A host without the interface makes showing the dialog throw.
        if (getContext() instanceof DatePickerDialog.OnDateSetListener) {
            mComDatePickerDialogListener = (DatePickerDialog.OnDateSetListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement DatePickerDialog.OnDateSetListener");
        }

        // Use the current date as the default date in the dialog.
        Calendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects. The
        // listener also receives a zero-based month.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Dialog dialog = new DatePickerDialog(getActivity(), mComDatePickerDialogListener, year, month, day);
        return dialog;
    }
}

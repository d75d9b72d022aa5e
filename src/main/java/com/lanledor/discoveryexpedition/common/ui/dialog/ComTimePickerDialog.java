/*
 * Fragment-hosted time picker that opens on the current hour and minute. onCreateDialog casts the
 * host context to TimePickerDialog.OnTimeSetListener and passes it to a platform TimePickerDialog,
 * which reports the chosen time straight to the host. Create it through newInstance and show it
 * from an activity implementing the listener.
 */
package com.lanledor.discoveryexpedition.common.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <pre>
 * ComTimePickerDialog
 * </pre>
 */
public class ComTimePickerDialog extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener mComTimePickerDialogListener;

    public ComTimePickerDialog() {
    }

    public static ComTimePickerDialog newInstance() {
        Bundle args = new Bundle();

        ComTimePickerDialog dialog = new ComTimePickerDialog();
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
        // The listener is bound again on each dialog creation, so a recreated fragment follows its
        // new host. A host without the interface makes showing the dialog throw.
        if (getContext() instanceof TimePickerDialog.OnTimeSetListener) {
            mComTimePickerDialogListener = (TimePickerDialog.OnTimeSetListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement TimePickerDialog.OnTimeSetListener");
        }

        // Use the current time as the default time in the dialog.
        Calendar calendar = new GregorianCalendar();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);

        // The false flag shows a 12-hour clock with AM/PM, but hourOfDay is still passed and
        // returned on a 0 to 23 scale. For example, 15:05 shows as 3:05 PM and comes back as 15
        // and 5.
        Dialog dialog = new TimePickerDialog(getActivity(), mComTimePickerDialogListener, hourOfDay,minute,false);
        return dialog;
    }
}

package com.dorbetec.ende.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dorbetec.ende.control.DateDialogFragmentListener;

import java.util.Calendar;

/**
 * Date picker that opens on the day given to newInstance and hands the picked day (at local
 * midnight) to the hosting activity, which must implement DateDialogFragmentListener.
 */
public class FragmentDialogDate extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Arguments key for the starting date in ms.
	 */
	private static final String DATE = "DATE";

	/**
	 * The date goes in the arguments, so the dialog keeps it when the system recreates it.
	 */
	public static FragmentDialogDate newInstance(long date) {
		FragmentDialogDate dialog = new FragmentDialogDate();
		Bundle args = new Bundle();
		args.putLong(DATE, date);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The ms value is read back in the device's time zone, so the picker opens on the local
		// day of that instant.
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(getArguments().getLong(DATE));
		return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// clear() drops the current time of day, so set() leaves the picked day at local midnight.
		// DatePicker months start at 0 like Calendar's, so month passes through unchanged.
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month, day);
		((DateDialogFragmentListener) getActivity()).dateDialogFragmentDateSet(date);
	}
}

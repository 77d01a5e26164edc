/*
 * Shows a date picker pre-filled with the date on the host activity's date button, and hands the
 * chosen date back to the host as an "MM/dd/yyyy" string through the Listener interface.
 */
package com.quavovio.reminder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
                            implements DatePickerDialog.OnDateSetListener {
	
	public interface Listener {
        void returnDate(String newDate);
    }

    /**
     * Taken from the host activity in onCreateDialog, so the host must implement Listener or the
     * cast throws ClassCastException.
     */
    Listener listener;
	final String dateFormat = "MM/dd/yyyy";
	private int mYear;
	private int mMonth;
	private int mDay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listener = (Listener)getActivity();

        // The host type is detected by looking for its class name in getActivity().toString();
        // hosts other than these two fall through to today's date.
        if (getActivity().toString().contains("EditReminder")) {
	        String date = ((EditReminder) getActivity()).getDate();
	 
	        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	        Calendar cal = Calendar.getInstance();
	        Date currDateTime = new Date();
			try {
				// If the text cannot be parsed, for example the "Date" placeholder, currDateTime
				// stays at the current date and time.
				currDateTime = sdf.parse(date);
			} catch (Exception e) {}
			cal.setTime(currDateTime);
			
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		else if (getActivity().toString().contains("NewReminder")) {
	        String date = ((NewReminder) getActivity()).getDate();
	 
	        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	        Calendar cal = Calendar.getInstance();
	        Date currDateTime = new Date();
			try {
				currDateTime = sdf.parse(date);
			} catch (Exception e) {}
			cal.setTime(currDateTime);
			
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
	     }
		
		// Catches the case where neither branch ran and the fields are still 0; mMonth is not
		// checked because 0 is a valid value (January).
		if (mYear == 0 || mDay == 0) {
		// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		
		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Do something with the chosen date
		Calendar c = Calendar.getInstance();
		// The picker and Calendar both use 0-based months, so no conversion is needed; month index
		// 2 and day 5 format as "03/05/" followed by the year.
		c.set(year, month, day);
		
		mYear = year;
		mMonth = month;
		mDay = day;
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String formattedDate = sdf.format(c.getTime());
        // Guards against a null listener.
        if (listener != null) {
            listener.returnDate(formattedDate);
        }
	}
}

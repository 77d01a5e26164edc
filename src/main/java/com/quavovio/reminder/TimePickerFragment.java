/*
 * Shows a time picker preset to the hosting reminder screen's current time. Once the user picks a
 * time, it passes that time back to the activity as h:mm AM/PM text via Listener.returnTime.
 */
package com.quavovio.reminder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerFragment extends DialogFragment implements
	TimePickerDialog.OnTimeSetListener {
	private int mHour;
	private int mMinute;
	TimePickerFragment.Listener listener;
	
	/** On time set, sends the new time string back to the
	 * hosting activity (NewReminder or EditReminder).
	 */
	public interface Listener {
		public void returnTime(String time);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host activity must implement Listener, otherwise this cast throws
		// ClassCastException.
		listener = (TimePickerFragment.Listener) getActivity();
		//Use the activity's current time as the default values for the picker
		if (getActivity().toString().contains("EditReminder")) {
			String time = ((EditReminder)getActivity()).getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
			Calendar cal = Calendar.getInstance();
			Date currDateTime = new Date();
			try {
				// Parsing only a time yields that time on the epoch day, which is enough because
				// only the hour and minute are read; a failed parse leaves the current time.
				currDateTime = sdf.parse(time);
			} catch (Exception e) {}
			cal.setTime(currDateTime);
			
			mHour = cal.get(Calendar.HOUR_OF_DAY);
	        mMinute = cal.get(Calendar.MINUTE);
		} else if (getActivity().toString().contains("NewReminder")) {
			String time = ((NewReminder)getActivity()).getTime();
			
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
			Calendar cal = Calendar.getInstance();
			Date currDateTime = new Date();
			try {
				currDateTime = sdf.parse(time);
			} catch (Exception e) {}
			cal.setTime(currDateTime);
			
			mHour = cal.get(Calendar.HOUR_OF_DAY);
	        mMinute = cal.get(Calendar.MINUTE);
		}
        
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, mHour, mMinute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		if (listener != null)
            listener.returnTime(TimeManipulation.updateTime(hourOfDay, minute));
	}

}

/*
 * Renders each Reminder of the list into a reusable row showing its title, an optional
 * description, the alarm time and, for type 2 reminders, a recipient. Rows are inflated once and
 * their TextViews are cached in a ReminderListHolder stored as the row's tag, so recycled rows
 * skip findViewById. Alarms within the next week are shown in relative form (today, tomorrow or a
 * weekday), and later ones as a full date stamp.
 */
package com.quavovio.reminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavovio.reminder.R;
import com.quavovio.reminder.Reminder;
import com.quavovio.reminder.TimeManipulation;

import java.util.List;

public class ReminderListAdapter extends ArrayAdapter<Reminder> {
	Context context;
	int layoutResourceId;
	List<Reminder> data;
	
	public ReminderListAdapter(Context context, int layoutResourceId, List<Reminder> reminderList) {
		super(context, layoutResourceId, reminderList);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = reminderList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		ReminderListHolder holder = null;
		
		if(row == null) {
			// The context passed to the constructor must be an Activity for this cast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ReminderListHolder();
			
			holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
			holder.txtDescription = (TextView)row.findViewById(R.id.txtDescription);
			holder.txtDateTime = (TextView)row.findViewById(R.id.txtDateTime);
			holder.txtRecipient = (TextView)row.findViewById(R.id.txtRecipient);
			
			row.setTag(holder);
		} else {
			holder = (ReminderListHolder)row.getTag();
		}
		
		String reminderTitle = data.get(position).getTitle();
		String reminderDescription = data.get(position).getDescription();
		long datetime = data.get(position).getAlarm();
		String reminderDateTime;
		
		// Past alarms also count as within a week, and they read as Today.
		if (TimeManipulation.timeWithinAWeek(datetime)) {
			reminderDateTime = TimeManipulation.makeTimeStampHumanReadable(datetime);
		} else {
			reminderDateTime = TimeManipulation.millsecondsToTimeStamp(datetime);
		}
		
		holder.txtTitle.setText(reminderTitle);
		holder.txtDateTime.setText(reminderDateTime);
		
		// Visibility is set in both branches because a recycled row may carry the other state from
		// its last use.
		if(reminderDescription.isEmpty()) {
			holder.txtDescription.setVisibility(View.GONE);
		} else {
			holder.txtDescription.setVisibility(View.VISIBLE);
			holder.txtDescription.setText(reminderDescription);
		}
		
		if(data.get(position).getType() == 2) {
			holder.txtRecipient.setVisibility(View.VISIBLE);
			// Falls back to the phone number when no contact name is stored; getPhoneName must not
			// return null here.
			if (data.get(position).getPhoneName().isEmpty()) {
				holder.txtRecipient.setText("Recipient: "+data.get(position).getPhoneNumber());	
			} else {
				holder.txtRecipient.setText("Recipient: "+data.get(position).getPhoneName());
			}
		} else {
			holder.txtRecipient.setVisibility(View.GONE);
		}
		
		// Shrinks longer titles: a 45-character title gets 15 sp, and one of 140 characters or
		// more gets 10 sp.
		holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize(reminderTitle));

		return row;
	}
	
	/* Adjusts the text size of Title depending on size of string */
	private int titleTextSize(String string) {
		if (string.length() < 40) {
			return 16;
		} else if (string.length() < 60) {
			return 15;
		} else if (string.length() < 80) {
			return 14;
		} else if (string.length() < 100) {
			return 13;
		} else if (string.length() < 120) {
			return 12;
		} else if (string.length() < 140) {
			return 11;
		} else {
			return 10;
		}
	}
	
	/** Reminder List Holder to make building the view easier 
	 * Holds values of reminder, most calls are to Reminder class */
	static class ReminderListHolder {
		TextView txtTitle;
		TextView txtDescription;
		TextView txtDateTime;
		TextView txtRecipient;
	}
}

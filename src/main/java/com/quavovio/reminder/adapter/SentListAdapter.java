/*
 * Renders sent reminders into recycled rows the same way as the reminder list, showing the title,
 * an optional description and, for type 2, the recipient. The alarm time is always shown as a full
 * date stamp prefixed with Sent on. Each row caches its TextViews in this file's own
 * ReminderListHolder, kept in the row tag, so a recycled row reuses them.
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

public class SentListAdapter extends ArrayAdapter<Reminder> {
	Context context;
	int layoutResourceId;
	/**
	 * Holds the same list given to ArrayAdapter; getView reads rows from it by position.
	 */
	List<Reminder> data = null;

	public SentListAdapter(Context context, int layoutResourceId,
			List<Reminder> reminderList) {
		super(context, layoutResourceId, reminderList);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = reminderList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ReminderListHolder holder = null;

		if (row == null) {
			// The context must be an Activity for this cast to succeed.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ReminderListHolder();

			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			holder.txtDescription = (TextView) row
					.findViewById(R.id.txtDescription);
			holder.txtDateTime = (TextView) row.findViewById(R.id.txtDateTime);
			holder.txtRecipient = (TextView) row.findViewById(R.id.txtRecipient);

			row.setTag(holder);
		} else {
			holder = (ReminderListHolder) row.getTag();
		}

		String reminderTitle = data.get(position).getTitle();
		String reminderDescription = data.get(position).getDescription();
		long datetime = data.get(position).getAlarm();
		// Always a full date stamp, whatever the time, with no relative today or tomorrow form.
		String reminderDateTime = TimeManipulation
				.millsecondsToTimeStamp(datetime);

		holder.txtTitle.setText(reminderTitle);
		holder.txtDateTime.setText("Sent on "+reminderDateTime);

		// Both branches set visibility, so a recycled row drops the state left from its previous
		// reminder.
		if (reminderDescription.isEmpty()) {
			holder.txtDescription.setVisibility(View.GONE);
		} else {
			holder.txtDescription.setVisibility(View.VISIBLE);
			holder.txtDescription.setText(reminderDescription);
		}

		if (data.get(position).getType() == 2) {
			holder.txtRecipient.setVisibility(View.VISIBLE);
			// A stored contact name is preferred; an empty one falls back to the phone number.
			if (data.get(position).getPhoneName().isEmpty()) {
				holder.txtRecipient.setText("Recipient: "+ data
						.get(position).getPhoneNumber());
			} else {
				holder.txtRecipient.setText("Recipient: "+ data
						.get(position).getPhoneName());
			}
		} else {
			holder.txtRecipient.setVisibility(View.GONE);
		}

		// Longer titles get smaller text, from 16 sp under 40 characters down to 10 sp at 140 or
		// more; 75 characters give 14 sp.
		holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				titleTextSize(reminderTitle));

		return row;
	}

	/*
	 * Adjusts the text size of Title depending on size of string
	 */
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

	/**
	 * Reminder List Holder to make building the view easier Holds values of
	 * reminder, most calls are to Reminder class
	 */
	static class ReminderListHolder {
		TextView txtTitle;
		TextView txtDescription;
		TextView txtDateTime;
		TextView txtRecipient;
	}
}

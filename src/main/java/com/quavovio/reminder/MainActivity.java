/*
 * Lists the stored reminders in the order chosen by the "sort" preference: 1 for submitted order,
 * anything else for time. Rows come from ReminderDataSource into a ReminderListAdapter, which is
 * wrapped first for swipe-to-dismiss and then for a scale-in animation. Swiping a row deletes it
 * from the database and the adapter and cancels its alarm. Menu items change the sort, open other
 * screens or start the premium purchase through Global.mHelper. The data source opened in onCreate
 * is closed in onDestroy, which also disposes the shared billing helper.
 */
package com.quavovio.reminder;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavovio.reminder.adapter.ReminderListAdapter;
import com.quavovio.reminder.db.ReminderDataSource;
import com.quavovio.reminder.util.IabHelper;
import com.quavovio.reminder.util.IabResult;
import com.quavovio.reminder.util.Purchase;
import com.quavovio.reminder.util.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.List;

public class MainActivity extends ListActivity implements OnDismissCallback {
	
	/**
	 * Holds the Reminder items; getItem and remove go through it, while mAdapter is the outer
	 * wrapper that gets notified.
	 */
	ReminderListAdapter listViewAdapter;
	ScaleInAnimationAdapter mAdapter;
	Context context;
	private ReminderDataSource datasource;
	/**
	 * Result of the last getReminders call; the adapter is built over it in onCreate and refilled
	 * from it in refreshListView.
	 */
	List<Reminder> values;
	/**
	 * Static so Global's inventory listener can remove the upgrade item; null until
	 * onCreateOptionsMenu runs.
	 */
	public static Menu menu;
	ActionBar ab;
	SharedPreferences sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		
		// Called only to create and cache the tracker early; the returned tracker is not used
		// here.
		Global.getTracker(Global.TrackerName.APP_TRACKER);
		
		// Load preference settings
		sharedPref = getPreferences(Context.MODE_PRIVATE);
		
		ab = getActionBar();
		
		datasource = new ReminderDataSource(this);
		// Must be opened before getReminders queries it; it is closed in onDestroy.
		datasource.open();
		
		// Must run before the adapter is built because the adapter takes values.
		getReminders();
		setSubtitle();
		
		listViewAdapter = new ReminderListAdapter(this, R.layout.row, values);
		
		// Set the ArrayAdapter as the ListView's adapter.
		final SwipeDismissAdapter adapter = new SwipeDismissAdapter(listViewAdapter, this);
		// The animation adapter wraps the dismiss adapter, so it is the one set on the list and
		// notified of changes.
		mAdapter = new ScaleInAnimationAdapter(adapter);
		mAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAdapter);
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("In-app", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				Log.d("In-app", "Error purchasing: " + result);
				return;
			} else {
				Log.d("In-app", "Purchase successful.");
				// Sets the shared flag so later onResume and onCreateOptionsMenu calls also hide
				// the upgrade item.
				Global.mIsPremium = true;
				MainActivity.menu.removeItem(R.id.action_upgrade);
				Toast.makeText(context, "Thank you!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		// Positions arrive highest first, so removing one does not shift the ones still to come;
		// for rows 3 and 1 given as [3, 1], removing 3 leaves row 1 in place.
		for (int position : reverseSortedPositions) {
			Reminder reminder = listViewAdapter.getItem(position);
			datasource.deleteReminder(reminder);
			listViewAdapter.remove(reminder);
			// Cancels with the reminder's id, title and recurring flag so the PendingIntent is
			// rebuilt with the same request code and extras.
			cancelAlarm(reminder.getId(), reminder.getTitle(), reminder.getRecurring());
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onDestroy leaves the helper null, so a new instance of this activity rebuilds billing
		// here.
		if (Global.mHelper == null) {
			Global.setupIAB();
		}
		
		// Reloads from the database so reminders added or edited in other activities appear on
		// return.
		refreshListView();
		
		if (Global.mIsPremium && menu != null) {
			menu.removeItem(R.id.action_upgrade);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Global.mHelper != null) {
			Global.mHelper.dispose();
		}
		// Nulling the field is what signals onResume to call Global.setupIAB again.
		Global.mHelper = null;
		datasource.close();
	}
	
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Reminder reminder;
		
		reminder = listViewAdapter.getItem(position);
		
		Intent i = new Intent(getBaseContext(), EditReminder.class);
		// EditReminder is given only the id under "reminderId" and must load the rest itself.
		i.putExtra("reminderId", reminder.getId());
		
		// Open the reminder for editing
		startActivity(i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		MainActivity.menu = menu;
		
		// Covers the case where the inventory query finished before the menu existed.
		if (Global.mIsPremium) {
			menu.removeItem(R.id.action_upgrade);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		SharedPreferences.Editor editor = sharedPref.edit();
		
		switch (item.getItemId()) {
			case R.id.menuSortSubmitted:
				// The value is committed before refreshListView because getReminders reads it back
				// from the preferences.
				editor.putInt("sort", 1);
				editor.commit();
				refreshListView();
				setSubtitle();
				break;
			case R.id.menuSortUpcoming:
				editor.putInt("sort", 2);
				editor.commit();
				refreshListView();
				setSubtitle();
				break;
			case R.id.action_new:
				newReminder(item);
				break;
			case R.id.action_sent:
				Intent i = new Intent(this.getBaseContext(), SentReminders.class);
				startActivity(i);
				break;
			case R.id.action_settings:
				Intent x = new Intent(this.getBaseContext(), Settings.class);
				startActivity(x);
				break;
			case R.id.action_about:
				MenuActions.about(this);
				break;
			case R.id.action_upgrade:
				onUpgradeClicked();
				break;
		}
		// Every item counts as handled, including ids not listed in the switch.
		return true;
	}
	
	public boolean newReminder(MenuItem item) {
		Intent newReminder = new Intent(this, NewReminder.class);
		startActivity(newReminder);
		return true;
	}
	
	/**
	 * Builds a PendingIntent for the Alarm broadcast receiver and cancels it; matching uses the
	 * request code and the intent's target, not its extras, and FLAG_UPDATE_CURRENT replaces the
	 * extras of an existing one.
	 */
	private void cancelAlarm(long reminderId, String reminderTitle, Boolean reminderRecurring) {
		
		Bundle bundle = new Bundle();
		bundle.putString("reminderTitle", reminderTitle);
		bundle.putLong("reminderID", reminderId);
		bundle.putBoolean("reminderRecurring", reminderRecurring);
		
		// The cast keeps the low 32 bits, so the request code equals the id only while the id fits
		// in an int; 2147483648 becomes -2147483648.
		int id = (int) reminderId;
		
		// Cancel the alarm here.
		AlarmManager alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(this, Alarm.class);
		intent.putExtra("MyReminderBundle", bundle);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmMgr.cancel(pendingIntent);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("In-App", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!Global.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i("In-App", "onActivityResult handled by IABUtil.");
		}
	}
	
	public void onUpgradeClicked() {
		Log.d("In-app", "Upgrade button clicked; launching purchase flow for upgrade.");
		
		// Choose a unique payload.
		String payload = Utilities.randomString();
		
		try {
			// With no helper, nothing is launched and the user gets no message.
			if (Global.mHelper != null) {
				Global.mHelper.launchPurchaseFlow(this, Global.SKU_ADS, Global.RC_REQUEST, mPurchaseFinishedListener, payload);
			}
			
		} catch (IllegalStateException ex) {
			Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
		}
		
		// Shown on any device without telephony, whatever the purchase outcome.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			Toast.makeText(context, "Note: Sending Reminders to others only works on phones.", Toast.LENGTH_LONG).show();
		}
	}
	
	private void getReminders() {
		int sortSettings;
		
		// Defaults to 1 when the preference is unset, so a fresh install sorts by submission.
		sortSettings = sharedPref.getInt("sort", 1);
		
		if (sortSettings == 1) {
			values = datasource.getAllRemindersSortedBySubmitted();
		} else {
			values = datasource.getAllRemindersSortedByTime();
		}
	}
	
	private void refreshListView() {
		// Clears and refills the existing adapter instead of replacing it, so the wrappers built
		// in onCreate stay attached.
		listViewAdapter.clear();
		getReminders();
		listViewAdapter.addAll(values);
		mAdapter.notifyDataSetChanged();
	}
	
	private void setSubtitle() {
		int sortSettings;
		
		sortSettings = sharedPref.getInt("sort", 1);
		
		// Uses the same rule as getReminders, so the subtitle always matches the sort order in
		// effect.
		if (sortSettings == 1) {
			ab.setSubtitle("Submitted");
		} else {
			ab.setSubtitle("Upcoming");
		}
		
	}
	
}

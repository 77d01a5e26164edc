/*
 * Checks MainActivity under Robolectric: the list built from stored reminders, the two sort orders
 * and their persistence, swipe delete with alarm cancel, menu navigation, the about and upgrade
 * items, and the start/stop lines each screen logs. Tests seed the database through
 * ReminderDataSource before calling start(), so the activity reads those rows while it is created.
 * rowText renders a single row through the adapter, and titles collects the title of every row the
 * same way. tearDown resets the static premium flag.
 */
package com.quavovio.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovio.reminder.db.ReminderDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A fixed moment far in the future keeps these reminders upcoming whenever the test runs and
	 * gives a stable date string to compare.
	 */
	static final long FAR = TimeManipulation.returnDateMilliseconds("01/01/2100", "9:00 AM");
	ReminderDataSource datasource;

	@Before
	public void setUp() {
		datasource = new ReminderDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
	}

	@After
	public void tearDown() {
		Global.mIsPremium = false;
	}

	/**
	 * setup() runs create, start, resume and visible; idling afterwards lets posted work finish
	 * before the list is read.
	 */
	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Asks the adapter for a fresh row view instead of reading on-screen children, so no layout
	 * pass is needed. Returns null when the text view is not VISIBLE, which the tests use to check
	 * hidden fields.
	 */
	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		TextView text = row.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(rowText(list, i, R.id.txtTitle));
		}
		return titles;
	}

	@Test
	public void startListsStoredReminders() {
		datasource.createReminder("Dentist", 1, "Bring the card", 0, FAR, "", "", false);
		// One minute ahead, so this row's date is expected to begin with "Today at ".
		datasource.createReminder("Call mum", 1, "", 0, System.currentTimeMillis() + 60000, "", "", false);
		datasource.createReminder("Wish Bob", 2, "", 0, FAR, "5551234567", "Bob", false);
		MainActivity activity = start().get();
		ListView list = activity.getListView();

		// With no sort chosen, rows follow submission order and the subtitle reads Submitted. A
		// self reminder hides its recipient line, and an empty description is hidden too.
		assertEquals(List.of("Dentist", "Call mum", "Wish Bob"), titles(list));
		assertEquals("Bring the card", rowText(list, 0, R.id.txtDescription));
		assertEquals("January 01, 2100 at 9:00 AM", rowText(list, 0, R.id.txtDateTime));
		assertNull(rowText(list, 0, R.id.txtRecipient));
		assertNull(rowText(list, 1, R.id.txtDescription));
		assertTrue(rowText(list, 1, R.id.txtDateTime).startsWith("Today at "));
		assertEquals("Recipient: Bob", rowText(list, 2, R.id.txtRecipient));
		assertEquals("Submitted", activity.getActionBar().getSubtitle());
		assertFalse(Global.mIsPremium);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_upgrade));
	}

	@Test
	public void sortMenuReordersAndIsKept() {
		datasource.createReminder("Later", 1, "", 0, FAR, "", "", false);
		// Submitted second but due a minute earlier, so the Submitted and Upcoming orders differ.
		datasource.createReminder("Sooner", 1, "", 0, FAR - 60000, "", "", false);
		MainActivity activity = start().get();
		assertEquals(List.of("Later", "Sooner"), titles(activity.getListView()));

		shadowOf(activity).clickMenuItem(R.id.menuSortUpcoming);
		assertEquals(List.of("Sooner", "Later"), titles(activity.getListView()));
		assertEquals("Upcoming", activity.getActionBar().getSubtitle());

		// A newly started activity keeps the Upcoming order and subtitle, so the choice outlives
		// the activity that made it.
		MainActivity restarted = start().get();
		assertEquals(List.of("Sooner", "Later"), titles(restarted.getListView()));
		assertEquals("Upcoming", restarted.getActionBar().getSubtitle());

		shadowOf(restarted).clickMenuItem(R.id.menuSortSubmitted);
		assertEquals(List.of("Later", "Sooner"), titles(restarted.getListView()));
		assertEquals("Submitted", restarted.getActionBar().getSubtitle());
	}

	@Test
	public void swipeDeletesReminderAndCancelsItsAlarm() {
		Reminder kept = datasource.createReminder("Kept", 1, "", 0, FAR, "", "", false);
		Reminder gone = datasource.createReminder("Gone", 1, "", 0, FAR, "", "", true);
		Context context = RuntimeEnvironment.getApplication();
		// Both alarms are set first so the delete can be seen cancelling exactly one of them.
		AlarmTest.setAlarm(context, kept);
		AlarmTest.setAlarm(context, gone);
		MainActivity activity = start().get();

		// Calls the swipe callback directly with position 1, the second row.
		activity.onDismiss(activity.getListView(), new int[] { 1 });

		assertEquals(List.of("Kept"), titles(activity.getListView()));
		assertNull(datasource.getReminder(gone.getId()));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void menuOpensEachScreen() {
		MainActivity activity = start().get();
		// Each pair is a menu item id and the screen it should start. getNextStartedActivity
		// consumes the intent it returns, so each check sees only its own.
		Object[][] items = { { R.id.action_new, NewReminder.class }, { R.id.action_sent, SentReminders.class },
				{ R.id.action_settings, Settings.class } };
		for (Object[] item : items) {
			shadowOf(activity).clickMenuItem((Integer) item[0]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aboutOpensItsDialog() {
		MainActivity activity = start().get();
		shadowOf(activity).clickMenuItem(R.id.action_about);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("© 2013 Sample Developer"));
	}

	@Test
	public void upgradeStaysUnpaid() {
		MainActivity activity = start().get();
		// With no purchase completed, the flag stays false, the upgrade item stays in the menu and
		// the phones-only note is toasted.
		shadowOf(activity).clickMenuItem(R.id.action_upgrade);

		assertFalse(Global.mIsPremium);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_upgrade));
		assertEquals("Note: Sending Reminders to others only works on phones.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensReportStartAndStop() {
		Context context = RuntimeEnvironment.getApplication();
		long id = datasource.createReminder("Dentist", 1, "", 0, FAR, "", "", false).getId();
		List<Class<? extends android.app.Activity>> screens = List.of(MainActivity.class, NewReminder.class, EditReminder.class, SentReminders.class);
		List<String> expected = new ArrayList<String>();
		for (Class<? extends android.app.Activity> screen : screens) {
			// Every screen gets the reminderId extra so EditReminder has a stored row to load.
			// Driving each screen through pause and stop is expected to log one start and then one
			// stop line under the analytics tag, in screen order.
			Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("reminderId", id)).setup().pause().stop();
			expected.add("start " + screen.getSimpleName());
			expected.add("stop " + screen.getSimpleName());
		}
		List<String> reported = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			reported.add(item.msg);
		}
		assertEquals(expected, reported);
	}
}

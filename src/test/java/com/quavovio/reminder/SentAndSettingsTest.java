/*
 * Drives the sent-reminders and settings screens under Robolectric, checking what the user sees
 * against what the database and shared preferences hold. The sent screen is reached through
 * MainActivity's menu, and the started intent is handed to ReminderScreensTest.open. Rows are read
 * through MainActivityTest.rowText. Both tests end by checking that Up resolves to MainActivity as
 * parent.
 */
package com.quavovio.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quavovio.reminder.db.ReminderDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SentAndSettingsTest {
	/**
	 * Opened anew in setUp before each test, so each test writes through its own open data source.
	 */
	ReminderDataSource datasource;

	@Before
	public void setUp() {
		datasource = new ReminderDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
	}

	/** Up goes to the parent that the manifest names; the host only records that it was asked. */
	static void assertUpReturnsToMain(Activity activity) {
		// A true return means the screen consumed the home item; the parent is then checked by
		// class name.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	/**
	 * Joins one row's title and date cells as "title | date", so one equality checks both cells.
	 */
	static String sentRow(ListView list, int position) {
		return MainActivityTest.rowText(list, position, R.id.txtTitle) + " | " + MainActivityTest.rowText(list, position, R.id.txtDateTime);
	}

	@Test
	public void sentRemindersListDeleteClearAndUp() {
		// Alarms of 1000, 2,000,000 and 3,000,000 ms give the three rows distinct times, so their
		// order on screen is fixed.
		for (Reminder reminder : List.of(datasource.createReminder("Older", 1, "", 0, 1000, "", "", false),
				datasource.createReminder("Newer", 1, "", 0, 2000000, "", "", false))) {
			datasource.addToSentTable(reminder);
		}
		datasource.addToSentTable(datasource.createReminder("Newest", 1, "", 0, 3000000, "", "", false));
		MainActivity main = MainActivityTest.start().get();
		shadowOf(main).clickMenuItem(R.id.action_sent);
		SentReminders screen = ReminderScreensTest.open(SentReminders.class, shadowOf(main).getNextStartedActivity());
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Rows are expected newest alarm first: position 0 is the 3,000,000 ms row and position 2
		// the 1000 ms one, each showing "Sent on " and its alarm's stamp.
		assertEquals("Newest | Sent on " + TimeManipulation.millsecondsToTimeStamp(3000000), sentRow(list, 0));
		assertEquals("Older | Sent on " + TimeManipulation.millsecondsToTimeStamp(1000), sentRow(list, 2));

		// Dismissing position 0 must drop "Newest" from both the adapter and the sent table,
		// leaving "Newer" first in the table.
		screen.onDismiss(list, new int[] { 0 });
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Newer", datasource.getAllSentReminders().get(0).getTitle());

		// Clear must empty both the list on screen and the sent table.
		shadowOf(screen).clickMenuItem(R.id.action_clear);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(datasource.getAllSentReminders().isEmpty());
		assertUpReturnsToMain(screen);
	}

	@Test
	public void settingsAreSavedAtOnceAndReadBack() {
		// With no saved preferences, the boxes start with vibrate and sound on and upgrade off.
		Settings screen = ReminderScreensTest.open(Settings.class, new Intent());
		CheckBox vibrate = screen.findViewById(R.id.vibrate);
		CheckBox sound = screen.findViewById(R.id.sound);
		CheckBox upgrade = screen.findViewById(R.id.upgrade_option);
		assertTrue(vibrate.isChecked());
		assertTrue(sound.isChecked());
		assertFalse(upgrade.isChecked());

		// No save action follows, so each click is expected to write its preference at once.
		sound.performClick();
		upgrade.performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		assertFalse(prefs.getBoolean("soundPush", true));
		assertTrue(prefs.getBoolean("upgradeOption", false));
		// Vibrate was not clicked, so it may be stored as true or still absent; either way it
		// counts as on.
		assertTrue(prefs.getBoolean("vibratePush", false) || !prefs.contains("vibratePush"));
		assertUpReturnsToMain(screen);

		// A new instance must read the stored values back into its boxes rather than show
		// defaults.
		Settings reopened = ReminderScreensTest.open(Settings.class, new Intent());
		assertTrue(((CheckBox) reopened.findViewById(R.id.vibrate)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.sound)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.upgrade_option)).isChecked());
		((CheckBox) reopened.findViewById(R.id.vibrate)).performClick();
		assertFalse(prefs.getBoolean("vibratePush", true));
	}
}

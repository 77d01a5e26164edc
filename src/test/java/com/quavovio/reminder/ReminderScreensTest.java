/*
 * Covers creating and editing reminders through NewReminder and EditReminder. Tests fill the
 * fields and pick the date and time through the real picker dialogs, then check the validation
 * toasts, the stored row and its scheduled alarm. They also cover the upgrade controls and the
 * paid path, which reads a contact's number from the Contacts provider defined here. setUp builds
 * tomorrow at 21:05 as the future moment most tests pick. tearDown resets the premium flag and the
 * default locale. Small helpers open screens, click views and read their text, idling the main
 * looper after each step.
 */
package com.quavovio.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovio.reminder.db.ReminderDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {
	ReminderDataSource datasource;
	Context context;
	Calendar tomorrow;

	/** Contacts with one phone row: id 1 is Bob with a formatted number; any other id has none. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query with NUMBER and DISPLAY_NAME columns. args[0] is taken as the
		 * contact id, so a query with no selection args would throw here.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
			// The screen is expected to keep only the digits of this formatted number: "+1 (555)
			// 123-4567" becomes "15551234567".
			if ("1".equals(args[0])) cursor.addRow(new Object[] { "+1 (555) 123-4567", "Bob" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		datasource = new ReminderDataSource(context);
		datasource.open();
		// Tomorrow at 21:05:00.000 is always in the future and falls on a whole minute, matching
		// what the time picker can set.
		tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 21);
		tomorrow.set(Calendar.MINUTE, 5);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
	}

	@After
	public void tearDown() {
		Global.mIsPremium = false;
		// One test switches to a Korean locale; this puts the default back to US for the tests
		// after it.
		Locale.setDefault(Locale.US);
	}

	/** A paid user on a phone. */
	void paid() {
		// Sets both the premium flag and the telephony feature; the phone-number field is expected
		// to show only in this state.
		Global.mIsPremium = true;
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Opens NewReminder from the intent that MainActivity's New menu item started, so the screen
	 * gets what a user's launch would give it.
	 */
	NewReminder openNew() {
		MainActivity main = MainActivityTest.start().get();
		shadowOf(main).clickMenuItem(R.id.action_new);
		return open(NewReminder.class, shadowOf(main).getNextStartedActivity());
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens each picker with its button, sets the value and presses OK. Calendar.MONTH is already
	 * zero-based, which is what DatePickerDialog takes.
	 */
	static void pick(Activity activity, Calendar when) {
		click(activity, R.id.date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(activity, R.id.time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the time picker's OK lets the button text updates run before the caller
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Fails the test unless exactly one alarm is scheduled, then returns it.
	 */
	ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	@Test
	public void newReminderIsStoredWithItsAlarm() {
		NewReminder screen = openNew();
		assertFalse(shown(screen, R.id.txtPhoneNo));
		assertTrue(shown(screen, R.id.upgrade));
		((EditText) screen.findViewById(R.id.title)).setText("Dentist");
		((EditText) screen.findViewById(R.id.description)).setText("Bring the card");
		pick(screen, tomorrow);
		// The date button is expected to show the same text TimeManipulation.millsecondsToDate
		// gives for the picked moment.
		assertEquals(TimeManipulation.millsecondsToDate(tomorrow.getTimeInMillis()), text(screen, R.id.date));
		assertEquals("9:05 PM", text(screen, R.id.time));
		// Turning recurring on is expected to store the flag and give the alarm a daily interval.
		click(screen, R.id.recurring);
		click(screen, R.id.submit);

		assertTrue(screen.isFinishing());
		Reminder stored = datasource.getAllRemindersSortedBySubmitted().get(0);
		assertEquals("Dentist", stored.getTitle());
		assertEquals("Bring the card", stored.getDescription());
		assertEquals(1, stored.getType());
		assertEquals(tomorrow.getTimeInMillis(), stored.getAlarm());
		assertTrue(stored.getRecurring());
		ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
		assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals("Dentist", MainActivityTest.rowText(MainActivityTest.start().get().getListView(), 0, R.id.txtTitle));
	}

	@Test
	public void eachCheckToastsAndStoresNothing() {
		// Each check is reached in turn by filling only the field the previous toast asked for.
		// The date and time are typed onto the buttons directly, bypassing the pickers, and
		// 01/02/2000 is in the past.
		NewReminder screen = openNew();
		click(screen, R.id.submit);
		assertEquals("Enter a title!", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.title)).setText("Dentist");
		click(screen, R.id.submit);
		assertEquals("Enter a date!", ShadowToast.getTextOfLatestToast());
		((Button) screen.findViewById(R.id.date)).setText("01/02/2000");
		click(screen, R.id.submit);
		assertEquals("Enter a time!", ShadowToast.getTextOfLatestToast());
		((Button) screen.findViewById(R.id.time)).setText("9:05 AM");
		click(screen, R.id.submit);
		assertEquals("Date can't be in the past!", ShadowToast.getTextOfLatestToast());

		// None of the failures finish the screen, store a row or schedule an alarm.
		assertFalse(screen.isFinishing());
		assertTrue(datasource.getAllRemindersSortedBySubmitted().isEmpty());
		assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void pickedTimeIsKeptWhereAmPmMarkersDiffer() {
		// Under a Korean locale the AM/PM text differs from English. The picked time must still
		// reach the stored alarm unchanged, both on create and when the edit screen saves without
		// changes.
		Locale.setDefault(Locale.KOREA);
		NewReminder screen = openNew();
		((EditText) screen.findViewById(R.id.title)).setText("Dentist");
		pick(screen, tomorrow);
		click(screen, R.id.submit);
		Reminder stored = datasource.getAllRemindersSortedBySubmitted().get(0);
		assertEquals(tomorrow.getTimeInMillis(), stored.getAlarm());

		EditReminder edit = open(EditReminder.class, new Intent(context, EditReminder.class).putExtra("reminderId", stored.getId()));
		click(edit, R.id.submit);
		assertTrue(edit.isFinishing());
		assertEquals(tomorrow.getTimeInMillis(), datasource.getReminder(stored.getId()).getAlarm());
	}

	@Test
	public void editReminderIsFilledAndUpdated() {
		Reminder reminder = datasource.createReminder("Dentist", 1, "Bring the card", 0, tomorrow.getTimeInMillis(), "", "", false);
		MainActivity main = MainActivityTest.start().get();
		// Clicking the first list row is expected to start EditReminder for that reminder.
		shadowOf(main.getListView()).performItemClick(0);
		EditReminder screen = open(EditReminder.class, shadowOf(main).getNextStartedActivity());

		assertEquals("Edit Reminder", text(screen, R.id.textView));
		assertEquals("Update", text(screen, R.id.submit));
		assertEquals("Dentist", text(screen, R.id.title));
		assertEquals("Bring the card", text(screen, R.id.description));
		assertEquals("9:05 PM", text(screen, R.id.time));
		((EditText) screen.findViewById(R.id.title)).setText("");
		// An empty title is rejected on edit too, and the screen stays open.
		click(screen, R.id.submit);
		assertEquals("Enter a title!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.title)).setText("Dentist at ten");
		((EditText) screen.findViewById(R.id.description)).setText("");
		// The same day as tomorrow but at 10:00, so the change shows in both the stored alarm and
		// the scheduled one.
		Calendar later = (Calendar) tomorrow.clone();
		later.set(Calendar.HOUR_OF_DAY, 10);
		later.set(Calendar.MINUTE, 0);
		pick(screen, later);
		click(screen, R.id.recurring);
		click(screen, R.id.submit);

		assertTrue(screen.isFinishing());
		Reminder stored = datasource.getReminder(reminder.getId());
		assertEquals("Dentist at ten", stored.getTitle());
		assertEquals("", stored.getDescription());
		assertEquals(later.getTimeInMillis(), stored.getAlarm());
		assertTrue(stored.getRecurring());
		// The update replaces the old alarm rather than adding a second one, so onlyAlarm finds
		// exactly one.
		assertEquals(later.getTimeInMillis(), onlyAlarm().getTriggerAtMs());
	}

	@Test
	public void editUnknownReminderToastsAndCloses() {
		// No stored row has this id, so the screen is expected to toast and finish.
		Intent intent = new Intent(context, EditReminder.class).putExtra("reminderId", 42L);
		EditReminder screen = open(EditReminder.class, intent);
		assertEquals("Something went wrong. Try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void upgradeButtonStaysUnpaidAndCanBeHidden() {
		NewReminder screen = openNew();
		click(screen, R.id.upgrade);
		assertFalse(Global.mIsPremium);
		assertEquals("Note: Sending Reminders to others only works on phones.", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(screen, R.id.txtPhoneNo));

		// With upgradeOption true, the new screen hides its upgrade button, and the edit screen
		// hides both the button and its text.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("upgradeOption", true).commit();
		assertFalse(shown(openNew(), R.id.upgrade));
		Intent edit = new Intent(context, EditReminder.class)
				.putExtra("reminderId", datasource.createReminder("A", 1, "", 0, tomorrow.getTimeInMillis(), "", "", false).getId());
		EditReminder editScreen = open(EditReminder.class, edit);
		assertFalse(shown(editScreen, R.id.upgrade));
		assertFalse(shown(editScreen, R.id.upgrade_text));
	}

	@Test
	public void paidUserPicksContactAndSavesSmsReminder() {
		// Registers the Contacts class under the contacts authority, so the screen's lookup of the
		// picked contact reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		paid();
		NewReminder screen = openNew();
		assertTrue(shown(screen, R.id.txtPhoneNo));
		assertTrue(shown(screen, R.id.recipient));
		assertFalse(shown(screen, R.id.upgrade));

		click(screen, R.id.recipient);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Uri none = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2");
		// receiveResult hands the picked contact URI to the screen as the picker's result. Contact
		// 2 has no phone row, so it gives the not-found toast.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(none));
		assertEquals("No phone number found for contact.", ShadowToast.getTextOfLatestToast());
		Uri bob = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(bob));
		assertEquals("15551234567", text(screen, R.id.txtPhoneNo));

		((EditText) screen.findViewById(R.id.title)).setText("Wish Bob");
		pick(screen, tomorrow);
		click(screen, R.id.submit);
		Reminder stored = datasource.getAllRemindersSortedBySubmitted().get(0);
		assertEquals(2, stored.getType());
		assertEquals("15551234567", stored.getPhoneNumber());
		// The contact's display name is stored with the number, and the type is 2.
		assertEquals("Bob", stored.getPhoneName());
	}

	@Test
	public void paidUserWithInvalidNumberGetsSelfReminder() {
		paid();
		NewReminder screen = openNew();
		((EditText) screen.findViewById(R.id.title)).setText("Wish Bob");
		((EditText) screen.findViewById(R.id.txtPhoneNo)).setText("12");
		pick(screen, tomorrow);
		click(screen, R.id.submit);

		assertEquals("Phone number is not valid! Setting as a self reminder", ShadowToast.getTextOfLatestToast());
		Reminder stored = datasource.getAllRemindersSortedBySubmitted().get(0);
		assertEquals(1, stored.getType());
		assertEquals("", stored.getPhoneNumber());
	}

	@Test
	public void clearedNumberAfterPastDateGivesSelfReminder() {
		paid();
		Reminder existing = datasource.createReminder("Wish Bob", 1, "", 0, tomorrow.getTimeInMillis(), "", "", false);
		// Runs the same steps on a new screen and on the edit screen of an existing reminder.
		// Submitting with a number and a past date is rejected; the number is then cleared and a
		// future date picked.
		Activity[] screens = { openNew(), open(EditReminder.class, new Intent(context, EditReminder.class).putExtra("reminderId", existing.getId())) };
		for (Activity screen : screens) {
			((EditText) screen.findViewById(R.id.title)).setText("Wish Bob");
			((EditText) screen.findViewById(R.id.txtPhoneNo)).setText("5551234567");
			((Button) screen.findViewById(R.id.date)).setText("01/02/2000");
			((Button) screen.findViewById(R.id.time)).setText("9:05 AM");
			click(screen, R.id.submit);
			assertEquals("Date can't be in the past!", ShadowToast.getTextOfLatestToast());
			((EditText) screen.findViewById(R.id.txtPhoneNo)).setText("");
			pick(screen, tomorrow);
			click(screen, R.id.submit);
			assertTrue(screen.isFinishing());
		}
		// Both rows are expected to be self reminders with no number, so the rejected attempt that
		// had a number leaves nothing behind.
		for (Reminder stored : datasource.getAllRemindersSortedBySubmitted()) {
			assertEquals(1, stored.getType());
			assertEquals("", stored.getPhoneNumber());
		}
	}

	@Test
	public void paidUserTurnsReminderIntoSmsWhenEditing() {
		// A paid user who edits a self reminder and picks a contact is expected to turn it into an
		// SMS reminder with that contact's number.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		paid();
		Reminder reminder = datasource.createReminder("Wish Bob", 1, "", 0, tomorrow.getTimeInMillis(), "", "", false);
		EditReminder screen = open(EditReminder.class, new Intent(context, EditReminder.class).putExtra("reminderId", reminder.getId()));
		assertTrue(shown(screen, R.id.recipient));
		click(screen, R.id.recipient);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		assertEquals("15551234567", text(screen, R.id.txtPhoneNo));
		click(screen, R.id.submit);

		Reminder stored = datasource.getReminder(reminder.getId());
		assertEquals(2, stored.getType());
		assertEquals("15551234567", stored.getPhoneNumber());
	}
}

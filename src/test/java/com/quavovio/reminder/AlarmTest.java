/*
 * Drives the reminder alarm path end to end under Robolectric. Reminders are stored through
 * ReminderDataSource and scheduled through Alarm, then fired by sending a scheduled PendingIntent
 * by hand and idling the main looper. The tests then check the notification shown, the move to the
 * sent table, the SMS sent and the dialogs that follow. setUp opens a fresh data source and
 * fetches the alarm and notification managers whose shadows every test reads. tearDown resets the
 * static Global.mIsPremium flag. goOff is the shared trigger, and openDialog starts ReminderDialog
 * the way a tapped notification does.
 */
package com.quavovio.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.quavovio.reminder.db.ReminderDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * One day in milliseconds: the step a recurring reminder is expected to move by, and the
	 * repeat interval its alarm is given.
	 */
	static final long DAY = AlarmManager.INTERVAL_DAY;
	Context context;
	ReminderDataSource datasource;
	AlarmManager alarmManager;
	NotificationManager notificationManager;

	/**
	 * The data source must be opened before createReminder or any query is called on it.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		datasource = new ReminderDataSource(context);
		datasource.open();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Global.mIsPremium is static, so a test that sets it to true would otherwise leave paid mode
	 * on for every later test in the same run.
	 */
	@After
	public void tearDown() {
		Global.mIsPremium = false;
	}

	/** Sets the reminder's alarm as the reminder screens do, then lets it go off. */
	static void setAlarm(Context context, Reminder reminder) {
		// The bundle carries the title, id and recurring flag under the keys the alarm reads. The
		// recurring value comes from a Boolean getter, so a Reminder whose recurring field is null
		// would throw while unboxing here.
		Bundle bundle = new Bundle();
		bundle.putString("reminderTitle", reminder.getTitle());
		bundle.putLong("reminderID", reminder.getId());
		bundle.putBoolean("reminderRecurring", reminder.getRecurring());
		// Constructing Alarm schedules the alarm as a side effect; the instance itself is not
		// kept.
		new Alarm(context, bundle, reminder.getAlarm());
	}

	/**
	 * Schedules the reminder and clears earlier notifications so only this firing's notification
	 * is seen. It then sends the PendingIntent of the last scheduled alarm by hand and idles the
	 * main looper so the receiver's work finishes. Returns the first notification shown, or null
	 * when none was posted.
	 */
	Notification goOff(Reminder reminder) throws Exception {
		setAlarm(context, reminder);
		notificationManager.cancelAll();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// The helper treats the last entry as the alarm just set; loops that call goOff several
		// times in one test leave their earlier alarms in the list.
		PendingIntent operation = alarms.get(alarms.size() - 1).operation;
		operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
		return shown.isEmpty() ? null : shown.get(0);
	}

	/**
	 * Reads a notification extra as a string; a missing key makes getCharSequence return null and
	 * this throws.
	 */
	static String text(Notification notification, String key) {
		return notification.extras.getCharSequence(key).toString();
	}

	/**
	 * setup() takes the activity through create, start and resume; idling afterwards lets the
	 * alert dialog it posts exist before the caller looks it up.
	 */
	static ReminderDialog openDialog(Intent intent) {
		ReminderDialog activity = Robolectric.buildActivity(ReminderDialog.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void selfReminderNotifiesOpensDialogAndMovesToSent() throws Exception {
		// Type 1 is a self reminder. An alarm of 1000 ms is long past, but goOff sends the alarm
		// by hand, so the trigger time does not hold up the firing.
		Reminder reminder = datasource.createReminder("Dentist", 1, "Bring the card", 0, 1000, "", "", false);
		Notification notification = goOff(reminder);

		assertEquals("Dentist", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Bring the card", text(notification, Notification.EXTRA_TEXT));
		// With no sound or vibrate preference stored, both defaults are expected to be on.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		// A non-recurring reminder is expected to leave the reminders table and reappear in the
		// sent table with its title and alarm unchanged.
		assertNull(datasource.getReminder(reminder.getId()));
		List<Reminder> sent = datasource.getAllSentReminders();
		assertEquals("Dentist", sent.get(0).getTitle());
		assertEquals(1000, sent.get(0).getAlarm());

		// The tap intent is unwrapped from the notification's PendingIntent and used to start the
		// dialog, so the test follows the path a user's tap takes.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ReminderDialog.class.getName(), tap.getComponent().getClassName());
		ReminderDialog activity = openDialog(tap);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Reminder", shadowOf(dialog).getTitle().toString());
		assertEquals("Dentist\nBring the card", ((TextView) shadowOf(dialog).getView()).getText().toString().trim());
		// Looks up the framework's title divider by resource name and expects its background to be
		// opaque black, ARGB 0xff000000.
		int divider = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		assertEquals(0xff000000, ((ColorDrawable) dialog.findViewById(divider).getBackground()).getColor());
		// The negative button is expected to close the dialog and finish the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogShowsOnAThemeWithoutTitleDivider() {
		Intent intent = new Intent(context, ReminderDialog.class).putExtra("reminderTitle", "Dentist").putExtra("reminderDescription", "");
		ActivityController<ReminderDialog> controller = Robolectric.buildActivity(ReminderDialog.class, intent);
		// The theme has to be set before setup() runs onCreate, or the dialog would be built on
		// the default theme. On this theme the title text is expected in black instead.
		controller.get().setTheme(android.R.style.Theme_Material_Light);
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0xff000000, ((TextView) dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier("android:id/alertTitle", null, null))).getCurrentTextColor());
	}

	@Test
	public void recurringReminderMovesOnByADay() throws Exception {
		// A recurring reminder stays in the reminders table with its alarm moved one day on, for
		// example 1000 becomes 1000 + 86,400,000, and nothing is added to the sent table.
		Reminder reminder = datasource.createReminder("Pills", 1, "", 0, 1000, "", "", true);
		assertNotNull(goOff(reminder));
		assertEquals(1000 + DAY, datasource.getReminder(reminder.getId()).getAlarm());
		assertTrue(datasource.getAllSentReminders().isEmpty());
		// get(0) is the only scheduled alarm, and it is expected to carry a daily repeat interval.
		assertEquals(DAY, shadowOf(alarmManager).getScheduledAlarms().get(0).getIntervalMs());
	}

	@Test
	public void soundAndVibrateSettingsSetTheDefaults() throws Exception {
		// Each row is {vibratePush, soundPush}, and defaults[i] is the expected result. Vibrate
		// only gives DEFAULT_VIBRATE, sound only gives DEFAULT_SOUND, and both off gives 0.
		boolean[][] settings = { { true, false }, { false, true }, { false, false } };
		int[] defaults = { Notification.DEFAULT_VIBRATE, Notification.DEFAULT_SOUND, 0 };
		for (int i = 0; i < settings.length; i++) {
			// commit() writes synchronously, so the preferences are stored before the alarm fires.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("vibratePush", settings[i][0])
					.putBoolean("soundPush", settings[i][1]).commit();
			Notification notification = goOff(datasource.createReminder("R" + i, 1, "", 0, 1000, "", "", false));
			assertEquals(defaults[i], notification.defaults);
		}
	}

	@Test
	public void smsReminderSendsToItsNumber() throws Exception {
		// The SMS path is expected only in paid mode; tearDown turns this off again.
		Global.mIsPremium = true;
		// A phone: the SMS service answers with its preferred subscription, 1.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false
						: method.getReturnType() == IBinder.class ? new Binder() : null);
		// Registers the proxy as the isms binder service that SmsManager looks up. Any method
		// returning int answers 1, boolean false, IBinder a new Binder, and anything else null.
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
		// Type 2 with a description and a contact name. The message is expected to be title + " |
		// " + description, and the notification to name the contact and open MainActivity when
		// tapped.
		Notification named = goOff(datasource.createReminder("Happy birthday", 2, "From Ann", 0, 1000, "5551234567", "Bob", false));
		ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5551234567", sms.getDestinationAddress());
		// The parts are joined because a multipart send may split the text.
		assertEquals("Happy birthday | From Ann", String.join("", sms.getParts()));
		assertEquals("Sent to Bob", text(named, Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(named.contentIntent).getSavedIntent().getComponent().getClassName());

		// With no description the message is the title alone, and with no contact name the
		// notification falls back to the raw number.
		Notification unnamed = goOff(datasource.createReminder("Call me", 2, "", 0, 1000, "5559876543", "", false));
		sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("Call me", String.join("", sms.getParts()));
		assertEquals("Sent to 5559876543", text(unnamed, Notification.EXTRA_TEXT));
		// Both SMS reminders are non-recurring, so both end up in the sent table.
		assertEquals(2, datasource.getAllSentReminders().size());
	}

	@Test
	public void snoozeStoresReminderForEachLength() {
		// The test's offsets and toast endings are indexed like the resource array, so its length
		// is pinned at five before the loop.
		String[] lengths = context.getResources().getStringArray(R.array.snooze_lengths);
		// Expected delays in ms: 5, 10, 30 and 60 minutes, then one day.
		long[] offsets = { 5 * 60000, 10 * 60000, 30 * 60000, 60 * 60000, DAY };
		String[] toasts = { "in 5 minutes", "in 10 minutes", "in 30 minutes", "in an hour", "this time tomorrow" };
		assertEquals(5, lengths.length);
		for (int i = 0; i < lengths.length; i++) {
			Intent intent = new Intent(context, ReminderDialog.class).putExtra("reminderTitle", "Nap" + i).putExtra("reminderDescription", "");
			ReminderDialog activity = openDialog(intent);
			// The reminder dialog's positive button opens the snooze-length chooser.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog snooze = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Snooze Length", shadowOf(snooze).getTitle().toString());
			// Time is read just before the item click so the expected alarm is measured from the
			// same moment; the 5000 ms tolerance absorbs the gap.
			long before = System.currentTimeMillis();
			shadowOf(snooze).clickOnItem(i);

			assertTrue(ShadowToast.getTextOfLatestToast().endsWith(toasts[i]));
			assertTrue(activity.isFinishing());
			// The snoozed reminder is expected to be the newest stored row. Each pass schedules
			// one more alarm, so after item i there are i + 1.
			List<Reminder> stored = datasource.getAllRemindersSortedBySubmitted();
			Reminder reminder = stored.get(stored.size() - 1);
			assertEquals("Nap" + i, reminder.getTitle());
			assertTrue(Math.abs(reminder.getAlarm() - before - offsets[i]) < 5000);
			List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
			assertEquals(i + 1, alarms.size());
		}
	}

	@Test
	public void snoozeCancelCloses() {
		Intent intent = new Intent(context, ReminderDialog.class).putExtra("reminderTitle", "Nap").putExtra("reminderDescription", "");
		ReminderDialog activity = openDialog(intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chooser's negative button finishes the activity without storing a reminder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(datasource.getAllRemindersSortedBySubmitted().isEmpty());
	}

	@Test
	public void rebootSetsFutureAndRecurringAlarmsAgain() {
		// Three reminders: one due a day ahead, one missed one-off in the past, and one past but
		// recurring.
		long future = System.currentTimeMillis() + DAY;
		Reminder upcoming = datasource.createReminder("Upcoming", 1, "", 0, future, "", "", false);
		datasource.createReminder("Missed", 1, "", 0, 1000, "", "", false);
		Reminder daily = datasource.createReminder("Daily", 1, "", 0, 1000, "", "", true);

		// Setting the package limits the boot broadcast to this app's receivers.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// Only the upcoming and the recurring reminders are expected to be rescheduled, not the
		// missed one-off. Each alarm's reminder id is read back from the MyReminderBundle extra.
		// The recurring one keeps its stored trigger of 1000 rather than being moved forward.
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			long id = shadowOf(alarm.operation).getSavedIntent().getBundleExtra("MyReminderBundle").getLong("reminderID");
			assertEquals(id == upcoming.getId() ? future : 1000, alarm.getTriggerAtMs());
			assertTrue(id == upcoming.getId() || id == daily.getId());
		}
	}
}

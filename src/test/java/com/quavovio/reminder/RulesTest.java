/*
 * Exercises the app's time, phone and database rules under Robolectric. It converts picked date
 * and time strings to and from epoch milliseconds, labels instants relative to the current day,
 * and cleans and checks phone numbers. It also moves one reminder row through updates into the
 * sent table. Time-dependent cases build their instants with at, relative to the device's current
 * day and default time zone, so expected labels follow the local calendar of the run.
 */
package com.quavovio.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavovio.reminder.db.ReminderDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Returns the epoch milliseconds for a clock time some days from today, with seconds and
	 * milliseconds zeroed so a formatted time shows only hour and minute. Adding days through
	 * Calendar rolls month and year over, so at(1, 0, 30) on a month's last day lands on the next
	 * month's first.
	 */
	static long at(int daysFromToday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void pickedDateAndTimeConvertBothWays() {
		Calendar c = Calendar.getInstance();
		// Clearing every field first leaves seconds and milliseconds at zero, so the expected
		// value holds no trace of the current instant.
		c.clear();
		c.set(2030, Calendar.DECEMBER, 24, 21, 5);
		long millis = TimeManipulation.returnDateMilliseconds("12/24/2030", "9:05 PM");
		assertEquals(c.getTimeInMillis(), millis);
		assertEquals("12/24/2030", TimeManipulation.millsecondsToDate(millis));
		assertEquals("9:05 PM", TimeManipulation.millsecondsToTime(millis));
		assertEquals("December 24, 2030 at 9:05 PM", TimeManipulation.millsecondsToTimeStamp(millis));
		assertEquals("December 24, 2030 at 21:05", TimeManipulation.millsecondsToTimeStampMilitary(millis));
		// Midnight and noon are the 12-hour clock's edge cases: "12:00 AM" must parse to hour 0
		// and "12:00 PM" to hour 12, so they differ by 12 × 3,600,000 = 43,200,000 ms.
		assertEquals(TimeManipulation.returnDateMilliseconds("12/24/2030", "12:00 AM") + 12 * 3600000L,
				TimeManipulation.returnDateMilliseconds("12/24/2030", "12:00 PM"));
	}

	@Test
	public void pickerTimeReadsAsTwelveHourClock() {
		// Picker hours run 0 to 23: 0 shows as 12 AM, 12 stays 12 PM and 13 becomes 1 PM, with
		// minutes padded to two digits but the hour not.
		assertEquals("12:05 AM", TimeManipulation.updateTime(0, 5));
		assertEquals("9:07 AM", TimeManipulation.updateTime(9, 7));
		assertEquals("12:00 PM", TimeManipulation.updateTime(12, 0));
		assertEquals("1:30 PM", TimeManipulation.updateTime(13, 30));
		assertEquals("11:59 PM", TimeManipulation.updateTime(23, 59));
	}

	@Test
	public void labelsTodayTomorrowWeekdayOrStamp() {
		// Half past midnight tomorrow sits firmly on tomorrow's date and checks the midnight
		// hour's "12:30 AM" label once more.
		long tomorrow = at(1, 0, 30);
		long inThreeDays = at(3, 12, 0);
		long inTenDays = at(10, 12, 0);
		assertTrue(TimeManipulation.makeTimeStampHumanReadable(System.currentTimeMillis() - 60000).startsWith("Today at "));
		assertEquals("Tomorrow at 12:30 AM", TimeManipulation.makeTimeStampHumanReadable(tomorrow));
		// The expected weekday comes from SimpleDateFormat in the default locale, so no day name
		// that changes with the run date is hard-coded.
		String weekday = new java.text.SimpleDateFormat("EEEE").format(new java.util.Date(inThreeDays));
		assertEquals(weekday + " at 12:00 PM", TimeManipulation.makeTimeStampHumanReadable(inThreeDays));
		// Three days ahead counts as within a week and ten does not, bracketing the cut-off
		// without pinning its edge.
		assertTrue(TimeManipulation.timeWithinAWeek(inThreeDays));
		assertFalse(TimeManipulation.timeWithinAWeek(inTenDays));
		assertTrue(TimeManipulation.inPast(System.currentTimeMillis() - 1000));
		assertFalse(TimeManipulation.inPast(System.currentTimeMillis() + 60000));
	}

	@Test
	public void phoneNumbersAreCheckedAndStripped() {
		// Only digits survive, so "+1 (555) 123-4567" keeps eleven, and text with no digit becomes
		// the empty string.
		assertEquals("15551234567", PhoneUtils.getOnlyNumerics("+1 (555) 123-4567"));
		assertEquals("", PhoneUtils.getOnlyNumerics("none"));
		// Bare and punctuated forms are both accepted, while two digits, letters and sixteen
		// digits are each expected to be rejected.
		assertTrue(PhoneUtils.checkPhoneNo("5551234567"));
		assertTrue(PhoneUtils.checkPhoneNo("+1 (555) 123-4567"));
		assertFalse(PhoneUtils.checkPhoneNo("12"));
		assertFalse(PhoneUtils.checkPhoneNo("555-CALL-NOW"));
		assertFalse(PhoneUtils.checkPhoneNo("1234567890123456"));
	}

	@Test
	public void dataSourceMovesAndUpdatesRows() {
		ReminderDataSource datasource = new ReminderDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		// The row starts as type 2 with a number, a contact name and recurring set, so each later
		// update visibly changes something.
		Reminder reminder = datasource.createReminder("Wish Bob", 2, "Cake", 0, 5000, "5551234567", "Bob", true);
		// One past the new id has no row, and the lookup is expected to give null rather than
		// throw.
		assertNull(datasource.getReminder(reminder.getId() + 1));

		datasource.changeToSelfReminder(reminder.getId());
		datasource.updatePhoneNumber(reminder.getId(), "");
		datasource.removePhoneName(reminder.getId());
		datasource.updateRecurring(reminder.getId(), false);
		Reminder updated = datasource.getReminder(reminder.getId());
		assertEquals(1, updated.getType());
		assertEquals("", updated.getPhoneNumber());
		assertEquals("", updated.getPhoneName());
		assertFalse(updated.getRecurring());

		// The copy into the sent table comes before the delete so the sent row keeps title,
		// description and alarm after the active row is gone.
		datasource.addToSentTable(updated);
		datasource.deleteReminder(updated);
		assertTrue(datasource.getAllRemindersSortedByTime().isEmpty());
		List<Reminder> sent = datasource.getAllSentReminders();
		assertEquals("Wish Bob", sent.get(0).getTitle());
		assertEquals("Cake", sent.get(0).getDescription());
		assertEquals(5000, sent.get(0).getAlarm());
		datasource.deleteSentReminder(sent.get(0));
		assertTrue(datasource.getAllSentReminders().isEmpty());
	}
}

/*
 * Converts between epoch-millisecond timestamps and display strings, always in the device's
 * default time zone, and builds offsets from the current clock. Each display helper formats a Date
 * set to the given milliseconds with its own pattern. makeTimeStampHumanReadable combines
 * currentTimeTillMidnight, getDayOfWeek and millsecondsToTime to label a time as today, tomorrow
 * or a weekday. updateTime and fixMinute turn a 24-hour hour and minute into the same h:mm AM/PM
 * text that returnDateMilliseconds and the time picker parse.
 */
package com.quavovio.reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeManipulation {
	static final long MINUTE_IN_MILLISECONDS = 1000 * 60;
	static final long HOUR_IN_MILLISECONDS = MINUTE_IN_MILLISECONDS * 60;
	static final long DAY_IN_MILLISECONDS = HOUR_IN_MILLISECONDS * 24;
	
	/** Get a Unix timestamp from a date and time */
	public static long returnDateMilliseconds(String date, String time){
		// Kept as the fallback: if parsing fails the exception is swallowed and the current time
		// is returned instead.
		Date currDateTime = new Date();
		String dateTimeParse = date + " " + time;
		try {
		// Expects the date in MM/dd/yyyy form and the time like 9:05 PM, joined by one space; the
		// AM/PM markers are the English ones that updateTime and millsecondsToTime write.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
		currDateTime = sdf.parse(dateTimeParse);
		} catch (Exception e) {}
		return currDateTime.getTime();
	}
	
	/** Get's device's current timezone */
	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
	
	/** Check if timestamp is in past */
	public static boolean inPast(long setDateTime){
		long currDateTime = System.currentTimeMillis();
		// Strictly later; a timestamp equal to now counts as not past.
		if (currDateTime > setDateTime){
			return true;
		} else {
			return false;
		}
	}
	
	/** Get formatted date from milliseconds */
	public static String millsecondsToTimeStamp(long milli){
		SimpleDateFormat curFormater = new SimpleDateFormat("MMMM dd',' yyyy 'at' h:mm a");
		curFormater.setTimeZone(TimeZone.getDefault());
		Date date = new Date();
		date.setTime(milli);
		return curFormater.format(date);
	}
	
	/** Get time from milliseconds */
	public static String millsecondsToTime(long milli){
		SimpleDateFormat curFormater = new SimpleDateFormat("h:mm a", Locale.US);
		curFormater.setTimeZone(TimeZone.getDefault());
		Date date = new Date();
		date.setTime(milli);
		return curFormater.format(date);
	}
	
	/** Get date from milliseconds */
	public static String millsecondsToDate(long milli){
		SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
		curFormater.setTimeZone(TimeZone.getDefault());
		Date date = new Date();
		date.setTime(milli);
		return curFormater.format(date);
	}
	
	/** Get military formatted date from milliseconds */
	public static String millsecondsToTimeStampMilitary(long milli){
		SimpleDateFormat curFormater = new SimpleDateFormat("MMMM dd',' yyyy 'at' HH:mm");
		curFormater.setTimeZone(TimeZone.getDefault());
		Date date = new Date();
		date.setTime(milli);
		return curFormater.format(date);
	}
	
	/** Check if timestamp is within a week */ 
	public static boolean timeWithinAWeek(long timestamp) {
		// 604800000 is seven days, 7 × 86,400,000. Any timestamp at or before that point returns
		// true, including ones already in the past.
		long timestampWeekFromNow = System.currentTimeMillis() + 604800000;
		long timeDiff = timestampWeekFromNow - timestamp;
		if (timeDiff >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Get milliseconds from now till tomorrow time */
	private static long currentTimeTillMidnight() {
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		// Moves to the next day, then zeroes the time fields to reach the next local midnight; at
		// 22:30 the result is 5,400,000, or 90 minutes.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		long tomorrow = c.getTimeInMillis();
		return tomorrow - now.getTime();
	}
	
	/** Get day of week from a timestamp */
	private static String getDayOfWeek(long milli) {
        // EEEE gives the full weekday name in the default locale.
        SimpleDateFormat curFormater = new SimpleDateFormat("EEEE");
        curFormater.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        date.setTime(milli);
        return curFormater.format(date);
    }
	
	/** Return timestamp as a string that's readable */
	public static String makeTimeStampHumanReadable(long timestamp) {
		String timeStamp;
		long currTime = System.currentTimeMillis();
		// Past timestamps also land here, because their difference is negative. Example at 22:30:
		// 01:00 the next day is 2.5 h away, which is more than 1.5 h but less than 25.5 h, so it
		// reads Tomorrow at 1:00 AM.
		if(timestamp - currTime < currentTimeTillMidnight()) {
			timeStamp = "Today at " + millsecondsToTime(timestamp);
        } else if (timestamp - currTime < currentTimeTillMidnight() + DAY_IN_MILLISECONDS) {
        	timeStamp = "Tomorrow at " + millsecondsToTime(timestamp);
        } else {
        	timeStamp = getDayOfWeek(timestamp) + " at " + millsecondsToTime(timestamp);
        }
		return timeStamp;
	}

	/** Modify the clock being displayed after editing, returns time from military form to AM/PM */
	public static String updateTime(int hour, int minute) {
		String am_pm = "AM"; 
		// Example: 13 gives 1 PM, 0 gives 12 AM, 12 stays 12 PM and 9 stays 9 AM.
		if (hour > 12){
			hour -= 12; 
			am_pm = "PM"; 
		}
		else if (hour == 0){
			hour += 12; 
			am_pm = "AM"; 
		}
		else if (hour==12){
			am_pm = "PM";
		} else {
			am_pm = "AM";
		}

		// Return time as a String in the form h:mm AM/PM
		return hour + ":" + fixMinute(minute) + " " + am_pm;
	}
	
	/** Makes a two digit minute and anything less than 10 will have 0 before */
	public static String fixMinute(int value) {
		String returnVal = "";
		// 5 becomes 05; values of 10 and up are returned as they are.
		if (value < 10) {
			returnVal = "0"+String.valueOf(value);
		} else {
			returnVal = String.valueOf(value);
		}
		return returnVal;
	}
	
	/** returns 5 minutes from now represented as a unix timestamp */
	public static long fiveMinutesFromNow() {
		return System.currentTimeMillis() + (MINUTE_IN_MILLISECONDS*5);
	}
	
	/** returns 10 minutes from now represented as a unix timestamp */
	public static long tenMinutesFromNow() {
		return System.currentTimeMillis() + (MINUTE_IN_MILLISECONDS*10);
	}
	
	/** returns 30 minutes from now represented as a unix timestamp */
	public static long thirtyMinutesFromNow() {
		return System.currentTimeMillis() + (MINUTE_IN_MILLISECONDS*30);
	}
	
	/** returns 1 hour from now represented as a unix timestamp */
	public static long oneHourFromNow() {
		return System.currentTimeMillis() + (HOUR_IN_MILLISECONDS);
	}
	
	/** returns 1 day from now represented as a unix timestamp */
	public static long oneDayFromNow() {
		return System.currentTimeMillis() + (DAY_IN_MILLISECONDS);
	}
}

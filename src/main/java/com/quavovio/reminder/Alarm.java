/*
 * Schedules reminder alarms through AlarmManager and handles them when they fire, acting as both
 * the scheduler and the broadcast receiver. The three-argument constructor registers a broadcast
 * aimed back at this class, carrying the reminder bundle under REMINDER_BUNDLE. onReceive reads
 * that bundle, loads the reminder from ReminderDataSource, sends an SMS for type 2 reminders, and
 * posts a notification that follows the vibrate and sound preferences. It then advances the stored
 * alarm for recurring reminders, or archives and deletes one-shot reminders. On a boot broadcast,
 * setAllAlarms re-registers stored reminders; it reads the ct field, which onReceive sets first.
 */
package com.quavovio.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.quavovio.reminder.db.ReminderDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Alarm extends BroadcastReceiver
{
	/**
	 * The scheduling constructor stores the bundle under this key and onReceive looks it up under
	 * the same key, so the two must stay equal.
	 */
	private final String REMINDER_BUNDLE = "MyReminderBundle";
	/**
	 * Assigned at the start of every onReceive; setAllAlarms reads it instead of taking a Context,
	 * so it depends on onReceive having run on this instance.
	 */
	Context ct;
    NotificationCompat.Builder mBuilder;
	private ReminderDataSource datasource;

	/**
	 * The public no-argument constructor lets the system instantiate the receiver for each
	 * broadcast delivered to Alarm.class.
	 */
	public Alarm(){}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ct = context;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ct);
		
		/* Reboot message received for alarm */
		if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			// AlarmManager registrations do not survive a reboot, so every stored reminder is
			// registered again here.
			setAllAlarms();
		}
		
		// Only intents built by the scheduling constructor carry this bundle; a plain boot
		// broadcast skips the block.
		if(intent.getBundleExtra(REMINDER_BUNDLE) != null)
		{
			String reminderTitle = intent.getBundleExtra(REMINDER_BUNDLE).getString("reminderTitle");
            // Bundle.getLong yields 0 when the key is absent.
            long reminderID = intent.getBundleExtra(REMINDER_BUNDLE).getLong("reminderID");
            boolean recurring = intent.getBundleExtra(REMINDER_BUNDLE).getBoolean("reminderRecurring");
            Random random = new Random();

            // Opened for this one broadcast and closed after the null check, whether or not a
            // reminder was found.
            datasource = new ReminderDataSource(ct);
            datasource.open();
            Reminder reminder = datasource.getReminder(reminderID);
            // The reminder may have been deleted after its alarm was set; in that case nothing is
            // shown and no rows change.
            if (reminder != null) {
                // Type 1 is a notification for the user with the description as its text; type 2
                // sends an SMS and then reports that it was sent.
                if (reminder.getType() == 1) {
                    mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setContentTitle(reminderTitle)
                                    .setContentText(reminder.getDescription())
                                    .setAutoCancel(true);
                } else if (reminder.getType() == 2) {
                    // The SMS body is the title alone, or "title | description"; for example,
                    // title "Call" with description "bring keys" gives "Call | bring keys".
                    if (reminder.getDescription().isEmpty())
                        sendSMS(reminder.getPhoneNumber(), reminder.getTitle());
                    else
                        sendSMS(reminder.getPhoneNumber(), reminder.getTitle() + " | " + reminder.getDescription());
                    mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setContentTitle(reminderTitle)
                                    .setAutoCancel(true);
                    // The stored contact name is preferred and the raw number is used when no name
                    // is saved.
                    if (reminder.getPhoneName().isEmpty())
                        mBuilder.setContentText("Sent to " + reminder.getPhoneNumber());
                    else
                        mBuilder.setContentText("Sent to " + reminder.getPhoneName());
                }

                Boolean vibrateStatus = prefs.getBoolean("vibratePush", true);
                Boolean soundStatus = prefs.getBoolean("soundPush", true);
                // Both preferences default to true; when both are false, setDefaults is never
                // called.
                if (vibrateStatus && soundStatus)
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                else if (vibrateStatus)
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                else if (soundStatus)
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);

                Intent resultIntent;
                // Only self reminders open ReminderDialog with the title, description and id; SMS
                // reminders open MainActivity.
                if (reminder.getType() == 1) {
                    resultIntent = new Intent(context, ReminderDialog.class);
                    resultIntent.putExtra("reminderTitle", reminderTitle);
                    resultIntent.putExtra("reminderDescription", reminder.getDescription());
                    resultIntent.putExtra("reminderID", reminderID);
                } else {
                    resultIntent = new Intent(context, MainActivity.class);
                }

                // The request code is the reminder id, so each reminder gets its own
                // PendingIntent, and FLAG_CANCEL_CURRENT replaces an older one for the same id
                // along with its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) reminderID, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pendingIntent);

                // The notification id below is random, so each firing posts a separate
                // notification rather than replacing an earlier one.
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotificationManager.notify(random.nextInt(Integer.MAX_VALUE), mBuilder.build());

                // A recurring reminder stays stored, and its alarm time is moved forward by
                // TimeManipulation.DAY_IN_MILLISECONDS. A one-shot reminder is copied to the sent
                // table and deleted, so setAllAlarms will not reschedule it.
                if (recurring) {
                    datasource.updateAlarm(reminder.getId(), reminder.getAlarm() + TimeManipulation.DAY_IN_MILLISECONDS);
                } else {
                    datasource.addToSentTable(reminder);
                    datasource.deleteReminder(reminder);
                }
            }
            datasource.close();
		}
	}

    /**
     * Used only for its side effect, since callers discard the new object. The request code is the
     * reminder id cast to int and FLAG_UPDATE_CURRENT is set, so scheduling the same id again
     * refers to the same PendingIntent. AlarmManager then replaces the earlier alarm and the new
     * bundle extras take effect.
     */
    public Alarm(Context context, Bundle b, long alarmDate)
    {
        /* Set up an alarm and when it should go off */
        int id = (int) b.getLong("reminderID");
        boolean recurring = b.getBoolean("reminderRecurring");
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra(REMINDER_BUNDLE, b);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Set or reset an alarm - either the first alarm ever or after rebooting phone */
        if(!recurring) {
            // One-shot reminders fire once at wall-clock time alarmDate; recurring ones repeat at
            // AlarmManager.INTERVAL_DAY starting from alarmDate, and RTC_WAKEUP wakes the device
            // for both.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDate, pendingIntent);
        } else {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmDate, AlarmManager.INTERVAL_DAY, pendingIntent);
        }


    }

    /**
     * Walks every stored reminder in the order given by getAllRemindersSortedBySubmitted and
     * registers alarms for those that still need one.
     */
    public void setAllAlarms()
    {
        ReminderDataSource datasource = new ReminderDataSource(ct);
        datasource.open();
        List<Reminder> values = datasource.getAllRemindersSortedBySubmitted();

        for (int x = 0; x < values.size(); x++)
        {
            Calendar currTime = Calendar.getInstance();
            /* Alarm is higher than current time */
            if (currTime.getTimeInMillis() < values.get(x).getAlarm())
            {
                // A one-shot reminder is re-registered only when its time is still in the future;
                // past ones are skipped.
                if(!values.get(x).getRecurring()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("reminderTitle", values.get(x).getTitle());
                    bundle.putLong("reminderID", values.get(x).getId());
                    bundle.putBoolean("reminderRecurring", false);
                    new Alarm(ct , bundle, values.get(x).getAlarm());
                }
            }

            // A recurring reminder is re-registered whether or not its stored time has already
            // passed.
            if(values.get(x).getRecurring()) {
                Bundle bundle = new Bundle();
                bundle.putString("reminderTitle", values.get(x).getTitle());
                bundle.putLong("reminderID", values.get(x).getId());
                bundle.putBoolean("reminderRecurring", true);
                new Alarm(ct, bundle, values.get(x).getAlarm());
            }
        }
        datasource.close();
    }
	
	//---sends an SMS message to another device---
    private void sendSMS(String phoneNumber, String message)
    {        
        // divideMessage splits a long body into SMS-sized parts that are sent as one multipart
        // message; the null sent and delivery intents mean no result is reported back.
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message);
        sms.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
    }
}

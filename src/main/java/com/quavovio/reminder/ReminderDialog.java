/*
 * Displays a reminder that has come due and lets the user dismiss it or snooze it. onCreate reads
 * the title, description and id from the intent extras into static fields, opens a
 * ReminderDataSource and shows a ReminderDialogFragment that cannot be cancelled. OK closes the
 * activity; Snooze opens SnoozeDialogFragment. Choosing a snooze length stores a new one-off self
 * reminder with the same title and description, builds an Alarm for the chosen delay and then
 * closes the activity. The fragments keep no state of their own and read the static fields, so
 * onCreate must fill those before either dialog is built.
 */
package com.quavovio.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovio.reminder.db.ReminderDataSource;

/**
* Sets up a dialog box when a scheduled Alarm goes off
*/
public class ReminderDialog extends Activity
{
    
    /**
     * Static so that the nested static fragments can reach the context, the data source and the
     * reminder text. Each onCreate overwrites them, so the most recently created instance's values
     * are the ones used.
     */
    public static Context mContext;
    public static ReminderDataSource datasource;
    
    public static String title;
    public static String description;
    public static Long   id;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        datasource = new ReminderDataSource(this);
        datasource.open();
        // Values are read from the launching intent's extras under these keys, so getExtras() must
        // not be null.
        title       = getIntent().getExtras().getString("reminderTitle");
        description = getIntent().getExtras().getString("reminderDescription");
        id          = getIntent().getExtras().getLong("reminderID");      

        // Display a dialog that tells the user what the Reminder is and gives them an interface
        // to either acknowledge it was heard ("OK") or wants to snooze it ("Snooze")
        ReminderDialogFragment rd = new ReminderDialogFragment();
        // Not cancelable, so the dialog closes only through OK or Snooze.
        rd.setCancelable(false);
        rd.show(getFragmentManager(), "");
    }

    public static class ReminderDialogFragment extends DialogFragment
    {
        /**
         * builder.show() is used instead of create() so that the dialog's views exist when they
         * are recoloured below. The dialog is already showing when it is returned.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Snooze is the positive button and OK the negative one. OK finishes the activity,
            // while Snooze leaves it open until a choice in the snooze dialog finishes it.
            builder.setPositiveButton(R.string.snooze, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    SnoozeDialogFragment sd = new SnoozeDialogFragment();
                    sd.setCancelable(false);
                    sd.show(getFragmentManager(), "");
                }
            })
            .setTitle("Reminder")
            .setIcon(R.drawable.ic_launcher)
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    getActivity().finish();
                }
            });
            
            final TextView resultMessage = new TextView(getActivity());
            resultMessage.setTextSize(22);
            resultMessage.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            resultMessage.setLayoutParams(llp);

            // With no description, the bold title gets a line break above and below. Otherwise the
            // description follows the title on the next line. Both strings are placed into the
            // HTML as they are, so any tags in them are rendered.
            if (description.isEmpty())
            {
            	resultMessage.setText(Html.fromHtml("<br><b>" + title + "</b><br>"));
            }
            else
            {
            	resultMessage.setText(Html.fromHtml("<b>" + title + "</b><br>" + description));
            }
            
            builder.setView(resultMessage);
            final Dialog dialog = builder.show();
            
            // Change the title dialog box divider color, where the theme has a divider
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null)
                divider.setBackgroundColor(getResources().getColor(R.color.black));
            
            // Change the title text color
            int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            // The title view is used without a null check, so this step depends on the platform
            // alertTitle id being present in the shown dialog.
            TextView tv = (TextView) dialog.findViewById(textViewId);
            tv.setTextColor(getResources().getColor(R.color.black));
            
            // Return the shown dialog
            return dialog;         
        }
        
    }
    
    public static class SnoozeDialogFragment extends DialogFragment
    {
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Snooze Length")
            .setCancelable(false)
            .setItems(R.array.snooze_lengths, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    switch (which) 
                    {
                        case 0:  
                        {
                            snoozeFiveMinutes();
                            Toast.makeText(getActivity(), "You'll be reminded again in 5 minutes", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        case 1:  
                        {
                            snoozeTenMinutes();
                            Toast.makeText(getActivity(), "You'll be reminded again in 10 minutes", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        case 2:
                        {
                            snoozeThirtyMinutes();
                            Toast.makeText(getActivity(), "You'll be reminded again in 30 minutes", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        case 3:
                        {
                            snoozeOneHour();
                            Toast.makeText(getActivity(), "You'll be reminded again in an hour", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        case 4:
                        {
                            snoozeOneDay();
                            Toast.makeText(getActivity(), "You'll be reminded again this time tomorrow", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        
                        default: break;
                    }
                    getActivity().finish();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
            {
               // Cancel closes the activity without creating a snooze.
               public void onClick(DialogInterface dialog, int id) 
               {
                    getActivity().finish();
               }
            });
            
            // Create the AlertDialog object and return it
            return builder.create();
        }
        
        /**
         * Each snooze method stores a type 1 reminder with no phone number or name and no repeat,
         * then builds an Alarm using the new row's id. The time is computed twice, once for the
         * row and once for the alarm, so the two values can differ by the milliseconds between the
         * calls.
         */
        private void snoozeFiveMinutes()
        {
            // Set up a new Reminder for 5 minutes from now
            Reminder reminder = datasource.createReminder(title, 1, description, 0, TimeManipulation.fiveMinutesFromNow(), "", "", false);

            // Send information needed to re-send a Reminder via Bundle
            Bundle bundle = new Bundle();
            bundle.putString( "reminderTitle", title );
            bundle.putLong( "reminderID", reminder.getId() );
            // A snooze is never recurring, whatever the original reminder was.
            bundle.putBoolean("reminderRecurring", false);
            // Uses the activity context stored in the static mContext, because the fragment method
            // builds the Alarm outside the activity.
            new Alarm(mContext, bundle, TimeManipulation.fiveMinutesFromNow());
        }
        
        private void snoozeTenMinutes()
        {
            // Set up a new Reminder for 10 minutes from now
            Reminder reminder = datasource.createReminder(title, 1, description, 0, TimeManipulation.tenMinutesFromNow(), "", "", false);

            // Send information needed to re-send a Reminder via Bundle
            Bundle bundle = new Bundle();
            bundle.putString("reminderTitle", title);
            bundle.putLong("reminderID", reminder.getId());
            bundle.putBoolean("reminderRecurring", false);
            new Alarm(mContext, bundle, TimeManipulation.tenMinutesFromNow());
        }
        
        private void snoozeThirtyMinutes()
        {
            // Set up a new Reminder for 30 minutes from now
            Reminder reminder = datasource.createReminder(title, 1, description, 0, TimeManipulation.thirtyMinutesFromNow(), "", "", false);

            // Send information needed to re-send a Reminder via Bundle
            Bundle bundle = new Bundle();
            bundle.putString("reminderTitle", title);
            bundle.putLong("reminderID", reminder.getId());
            bundle.putBoolean("reminderRecurring", false);
            new Alarm(mContext, bundle, TimeManipulation.thirtyMinutesFromNow());
        }
        
        private void snoozeOneHour()
        {
            // Set up a new Reminder for 1 hour from now
            Reminder reminder = datasource.createReminder(title, 1, description, 0, TimeManipulation.oneHourFromNow(), "", "", false);

            // Send information needed to re-send a Reminder via Bundle
            Bundle bundle = new Bundle();
            bundle.putString("reminderTitle", title);
            bundle.putLong("reminderID", reminder.getId());
            bundle.putBoolean("reminderRecurring", false);
            new Alarm(mContext, bundle, TimeManipulation.oneHourFromNow());
        }
        
        private void snoozeOneDay()
        {
            // Set up a new Reminder for 1 day from now
            Reminder reminder = datasource.createReminder(title, 1, description, 0, TimeManipulation.oneDayFromNow(), "", "", false);

            // Send information needed to re-send a Reminder via Bundle
            Bundle bundle = new Bundle();
            bundle.putString("reminderTitle", title);
            bundle.putLong("reminderID", reminder.getId());
            bundle.putBoolean("reminderRecurring", false);
            new Alarm(mContext, bundle, TimeManipulation.oneDayFromNow());
        }
    }
}

/*
 * Screen for composing a new reminder: title, description, date, time, a recurring flag and, for
 * premium users, a recipient phone number. submitClicked validates these, stores a Reminder
 * through ReminderDataSource, builds an Alarm and closes the screen. The date and time buttons
 * also act as storage: the picker fragments write their results into the button text through
 * returnDate and returnTime, and submit reads them back from there. Global.mIsPremium and the
 * saved upgradeOption preference decide which widgets onCreate and onResume show. The contact
 * picker and the purchase flow both report back through onActivityResult.
 */
package com.quavovio.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quavovio.reminder.db.ReminderDataSource;
import com.quavovio.reminder.util.IabHelper;
import com.quavovio.reminder.util.IabResult;
import com.quavovio.reminder.util.Purchase;
import com.quavovio.reminder.util.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Implements both picker listeners so the date and time fragments can hand their chosen value back
 * to this activity.
 */
public class NewReminder extends Activity implements DatePickerFragment.Listener, TimePickerFragment.Listener
{
    @InjectView(R.id.title)              EditText title;
    @InjectView(R.id.description)        EditText description;
    @InjectView(R.id.date)               Button date_button;
    @InjectView(R.id.time)               Button time_button;
    @InjectView(R.id.recurring)          CheckBox recurring;
    @InjectView(R.id.txtPhoneNo)	     EditText phone_number;
    @InjectView(R.id.recipient)          Button recipient;
    @InjectView(R.id.submit)	         Button submit;
    @InjectView(R.id.upgrade_hr)         View upgradeHr;
    @InjectView(R.id.upgrade_text)       TextView upgradeText;
    @InjectView(R.id.upgrade)            Button upgrade;

    /**
     * phone_number_string holds a number only after submit has accepted it. phone_name is filled
     * by the contact picker and is saved with the reminder as is, even when the number is
     * rejected.
     */
    String phone_number_string = "";
    String phone_name = "";
    /**
     * 1 is the self-reminder type and 2 the type used when a valid phone number is given.
     * submitClicked resets it to 1 on every attempt before deciding.
     */
    int reminderType = 1;

    Context context;
    SharedPreferences prefs;
    /**
     * Read once in onCreate; onResume reuses this value without reading the preference again.
     */
    boolean statusUpgrade;
    private ReminderDataSource datasource;

    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_reminder);
        ButterKnife.inject(this);
        context = this;
        
        // Set up Google Analytics tracker
        Global.getTracker(Global.TrackerName.APP_TRACKER);
        
        // Get preferences file
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    // Get preference for whether the user has upgraded or not
	    statusUpgrade = prefs.getBoolean("upgradeOption", false);
	    
	    // Set up access to SQLite database
        datasource = new ReminderDataSource(this);
        // Opened here and closed in onDestroy. submitClicked writes through it, so it must be open
        // before any click arrives.
        datasource.open();

        // Used to hide UI elements that are for upgraded users only if the user has not upgraded
        if(Global.mIsPremium)
        {
            // Premium users never see the upgrade block. Their phone widgets are hidden only on
            // devices that lack telephony.
            hideUpgradeOptions();
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            {
                hidePremiumStuff();
            }
        }
        else
        {
            if(statusUpgrade)
            {
                hideUpgradeOptions();
            }
            // Without mIsPremium the phone widgets are hidden even when the preference says the
            // user upgraded; only the upgrade block depends on statusUpgrade.
            hidePremiumStuff();
        }
    }
    
    // Validate input and submit the Reminder
    @OnClick(R.id.submit)
    void submitClicked(View v)
    {
        // The checks run in the order title, date, time and stop at the first failure, so only one
        // toast appears. The buttons keep their labels "Date" and "Time" until a picker sets them,
        // so matching text means no value was chosen.
        if(title.getText().toString().isEmpty())
        {
            Toast.makeText(this, "Enter a title!", Toast.LENGTH_SHORT).show();
        }
        else if(date_button.getText().toString().equals("Date"))
        {
            Toast.makeText(this, "Enter a date!", Toast.LENGTH_SHORT).show();
        }
        else if(time_button.getText().toString().equals("Time"))
        {
            Toast.makeText(this, "Enter a time!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Validate if the user is allowed to set another person's reminder or not
            // If phone number is invalid, fall back to a normal self reminder
            reminderType = 1;
            // Cleared on every attempt so that a number from an earlier submit is not carried
            // over.
            phone_number_string = "";
            if (Global.mIsPremium)
            {
                if (!phone_number.getText().toString().isEmpty())
                {
                    // An invalid number does not block saving: the toast warns the user, and the
                    // reminder is stored with type 1 and an empty number.
                    if (PhoneUtils.checkPhoneNo(phone_number.getText().toString()))
                    {
                        reminderType = 2;
                        phone_number_string = phone_number.getText().toString();
                    }
                    else
                    {
                        Toast.makeText(this, "Phone number is not valid! Setting as a self reminder", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Convert date fields to milliseconds
            long datetime = TimeManipulation.returnDateMilliseconds(date_button.getText().toString(), time_button.getText().toString());

            // Validate that the given date/time is not in the past - cannot set alarms in the past
            if (TimeManipulation.inPast(datetime))
            {
                // Nothing is stored when the time is in the past, and the screen stays open so the
                // user can correct it.
                Toast.makeText(this, "Date can't be in the past!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Reached only when all checks pass. The row must exist first because its id goes
                // into the alarm bundle.
                Reminder reminder = datasource.createReminder(title.getText().toString(), reminderType,
                                                description.getText().toString(), 0, datetime,
                                                phone_number_string, phone_name, recurring.isChecked());

                // Pass information from Activity to Alarm via a bundle
                Bundle bundle = new Bundle();
                // The bundle carries only the title, the new row's id and the recurring flag.
                bundle.putString("reminderTitle", reminder.getTitle());
                bundle.putLong("reminderID", reminder.getId());
                bundle.putBoolean("reminderRecurring", reminder.getRecurring());
                // The Alarm instance is not kept; only its construction with the application
                // context, the bundle and the time is used.
                new Alarm(getApplicationContext(), bundle, datetime);

                // Return to the main screen
                finish();
            }
        }
    }

    // Launch the purchase flow
    @OnClick(R.id.upgrade)
    void upgradeClicked(View v)
    {
        Log.d("In-app", "Upgrade button clicked; launching purchase flow for upgrade.");
        // A fresh random payload is sent on each click. It is not stored, so nothing in this class
        // compares it when the purchase finishes.
        String payload = Utilities.randomString();

        try
        {
            // When no billing helper exists, the click does nothing beyond the telephony note
            // below.
            if( (Global.mHelper != null) )
            {
                Global.mHelper.launchPurchaseFlow(this, Global.SKU_ADS, Global.RC_REQUEST, mPurchaseFinishedListener, payload);
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException at launch is treated as temporary, and the user is asked to
            // try again.
            Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
        }
        // This note appears on every click on a device without telephony, whether or not the
        // purchase flow started.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            Toast.makeText(context, "Note: Sending Reminders to others only works on phones.", Toast.LENGTH_LONG).show();
        }
    }
    
    // Responds to In-App Purchase communications
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d("In-app", "Purchase finished: " + result + ", purchase: " + purchase);

            // On failure the premium flag is left unchanged.
            if (result.isFailure())
            {
                Log.d("In-app", "Error purchasing: " + result);
                return;
            }

            Log.d("In-app", "Purchase successful.");

            // Only the in-memory Global flag is set, and the upgradeOption preference is not
            // written here. Visibility in this class changes only in onCreate and onResume, so the
            // screen updates the next time one of them runs.
            Global.mIsPremium = true;
            Toast.makeText(context, "Thank you!", Toast.LENGTH_SHORT).show();
        }
    };
    
    // Open a contacts picker
    public void recipientClicked(View v)
    {
        // Request code 1 is the code that onActivityResult treats as a contact pick.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1);
    }
    
    // Retrieve the phone number from the selected contact
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results with request code 1 are read here. Every other result goes
        // straight to the billing helper below.
        if (resultCode == RESULT_OK) 
        {
            switch (requestCode) 
            {
                case 1:
                    String phonenum = "";
                    Cursor cursor = null;
                    try 
                    {
                        // The last segment of the picked contact's URI is the contact id, which
                        // selects that contact's phone rows.
                        Uri result = data.getData();
                        String id = result.getLastPathSegment();
                        cursor = getContentResolver().query(
                        		Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { id }, null);

                        int phoneIdx = cursor.getColumnIndex(Phone.DATA);
                        int nameIdx  = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                        // If the contact has several numbers, only the first row returned is used.
                        // If it has none, phonenum stays empty.
                        if (cursor.moveToFirst()) 
                        {
                            phonenum = cursor.getString(phoneIdx);
                            phone_name = cursor.getString(nameIdx);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure, including a result with no data, is only logged. phonenum
                        // keeps whatever value it had reached.
                        Log.e("what", "Failed to get phone data", e);
                    }
                    finally
                    {
                        if (cursor != null) 
                        {
                            cursor.close();
                        }
                        // Runs in finally, so the phone field is updated even after a failure. An
                        // empty result after PhoneUtils.getOnlyNumerics triggers the no-number
                        // toast.
                        phonenum = PhoneUtils.getOnlyNumerics(phonenum);
                        phone_number.setText(phonenum);
                        
                        if(phonenum.length() == 0)
                        {
                        	Toast.makeText(this, "No phone number found for contact.", Toast.LENGTH_SHORT).show();
                        }
                        // The break inside finally ends case 1 whether or not the try block
                        // succeeded.
                        break;
                    }
            }
        }    
        // Pass the result on to the in-app billing helper
        Log.i("In-App", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Every result, the contact pick included, is offered to the billing helper. The base
        // class sees a result only when the helper reports that it did not handle it.
        if (!Global.mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.i("In-App", "onActivityResult handled by IABUtil.");
        }                
    }
    
    public void showDatePickerDialog(View v)
    {
    	// The picked date comes back through returnDate, which writes the button text that
    	// submitClicked later parses.
    	@SuppressLint("ValidFragment") DialogFragment newFragment = new DatePickerFragment();
    	newFragment.show(getFragmentManager(), "datePicker");
    }
    
    public void showTimePickerDialog(View v)
    {
    	// The picked time comes back through returnTime, which writes the button text that
    	// submitClicked later parses.
    	@SuppressLint("ValidFragment") DialogFragment newFragment = new TimePickerFragment();
    	newFragment.show(getFragmentManager(), "timePicker");
    }
    
    /**
     * The three upgrade views always change together, and showUpgradeOptions is the exact
     * counterpart of this method.
     */
    public void hideUpgradeOptions()
    {
    	upgradeHr.setVisibility(View.GONE);
    	upgradeText.setVisibility(View.GONE);
    	upgrade.setVisibility(View.GONE);
    }
    
    /**
     * The phone field and the contact-picker button always change together, and showPremiumStuff
     * is the exact counterpart of this method.
     */
    public void hidePremiumStuff()
    {
    	phone_number.setVisibility(View.GONE);
    	recipient.setVisibility(View.GONE);
    }
    
    public void showUpgradeOptions()
    {
    	upgradeHr.setVisibility(View.VISIBLE);
    	upgradeText.setVisibility(View.VISIBLE);
    	upgrade.setVisibility(View.VISIBLE);
    }
    
    public void showPremiumStuff()
    {
    	phone_number.setVisibility(View.VISIBLE);
    	recipient.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void returnDate(String date) 
    {
        date_button.setText(date);
    }
    
    @Override
    public void returnTime(String time) 
    {
        time_button.setText(time);
    }
    
    public String getDate()
    {
        // Returns the button label, which is still "Date" until a date has been picked.
        return date_button.getText().toString();
    }
    
    public String getTime()
    {
        return time_button.getText().toString();
    }
    
    // Refresh which options are shown based on the upgrade status
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Unlike onCreate, this shows the phone widgets again for premium users on phones and
        // brings the upgrade block back when neither flag is set. This lets the screen pick up a
        // purchase made while it was open.
        if (Global.mIsPremium)
        {
            hideUpgradeOptions();
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                showPremiumStuff();
        }
        else if(statusUpgrade)
        {
        	// With the preference set but mIsPremium false, the phone widgets keep their current
        	// visibility, which onCreate left hidden.
        	hideUpgradeOptions();
        }
        else
        {
        	// Show all upgrade options if user has not upgraded
        	showUpgradeOptions();
        	// Hide all phone number functionality if user has not upgraded 
        	hidePremiumStuff();
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics covers the time the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        datasource.close();
    }
}

/*
 * Edits an existing reminder whose id arrives in the "reminderId" extra. onCreate loads the
 * reminder and fills the form. submitClicked validates the input, writes only the changed columns
 * through ReminderDataSource, reschedules the Alarm and finishes. The date and time pickers read
 * the current button text through getDate and getTime and report back through returnDate and
 * returnTime. Global.mIsPremium and the "upgradeOption" preference decide whether the SMS fields
 * and the upgrade prompt are visible. Purchases go through Global.mHelper, which also receives
 * every activity result. The datasource opened in onCreate stays open until onDestroy.
 */
package com.quavovio.reminder;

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
import android.provider.ContactsContract.CommonDataKinds;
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

public class EditReminder extends Activity implements DatePickerFragment.Listener, TimePickerFragment.Listener
{
	/**
	 * Opened in onCreate only when an id was supplied; submitClicked writes through it and
	 * onDestroy closes it.
	 */
	private ReminderDataSource datasource;
	
	Reminder mReminder;
	Context context;
	
	@InjectView(R.id.textView) TextView dialog_title;
	@InjectView(R.id.title) EditText title;
	@InjectView(R.id.description) EditText description;
	@InjectView(R.id.date) Button date_button;
	@InjectView(R.id.time) Button time_button;
	@InjectView(R.id.recurring) CheckBox recurring;
	@InjectView(R.id.txtPhoneNo) EditText phone_number;
	@InjectView(R.id.recipient) Button recipient;
	@InjectView(R.id.submit) Button submit;
	@InjectView(R.id.upgrade_hr) View upgradeHr;
	@InjectView(R.id.upgrade_text) TextView upgradeText;
	@InjectView(R.id.upgrade) Button upgrade;

	/**
	 * Rebuilt on every submit; an empty value means the reminder is saved as a self reminder.
	 */
	String phone_number_string = "";
	String phone_name = "";
	int reminderType = 1;
	
	SharedPreferences prefs;
	
	/**
	 * Read once from the "upgradeOption" preference in onCreate, then also used by onResume.
	 */
	boolean statusUpgrade;
	// Reminder ID
	Long reminderId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_reminder);
        // Must follow setContentView, because the views are looked up in the inflated layout; the
        // bound fields are null until then.
        ButterKnife.inject(this);

		// Kept so the anonymous purchase listener and the telephony check can reach the activity.
		context = this;

		// Obtain the shared Tracker instance.
		Global.getTracker(Global.TrackerName.APP_TRACKER);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(EditReminder.this);
		statusUpgrade = prefs.getBoolean("upgradeOption", false);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The boxed Long stays null only when there are no extras at all; extras without this
			// key give 0.
			reminderId = extras.getLong("reminderId");
		}

		// Check if we already have an existing reminder.
		if (reminderId != null)
		{
			datasource = new ReminderDataSource(this);
	        datasource.open();
			
			submit.setText("Update");
			dialog_title.setText("Edit Reminder");
			
			// Returns null when no row has this id, which leads to the toast and finish below.
			mReminder = datasource.getReminder(reminderId);
			if (mReminder != null)
			{
				title.setText(mReminder.getTitle());
				description.setText(mReminder.getDescription());
				// Filling the buttons means the "Date" and "Time" placeholder checks in
				// submitClicked pass, and the pickers open on the stored values.
				date_button.setText(TimeManipulation.millsecondsToDate(mReminder.getAlarm()));
				time_button.setText(TimeManipulation.millsecondsToTime(mReminder.getAlarm()));
				recurring.setChecked(mReminder.getRecurring());
				
				// The number field is filled only for SMS reminders.
				if (mReminder.getType() == 2)
				{
					phone_number.setText(mReminder.getPhoneNumber());
				}
			}
			else
			{
				Toast toast = Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}

			// Premium users never see the upgrade prompt, and lose the SMS fields only on devices
			// without telephony. Other users always lose the SMS fields and see the prompt unless
			// "upgradeOption" is set.
			if (Global.mIsPremium)
			{
				hideUpgradeOptions();
				if (context.getPackageManager() != null && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					hidePremiumStuff();
				}
            }
			else
			{
				if (statusUpgrade)
					hideUpgradeOptions();
				
				hidePremiumStuff();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

    @OnClick(R.id.submit)
	void submitClicked(View v)
	{
		// Checks run in order, title then date then time, and the first failure shows its toast
		// and stops; the date and time checks compare against the buttons' placeholder labels.
		if (title.getText().toString().isEmpty())
		{
			Toast toast = Toast.makeText(this, "Enter a title!", Toast.LENGTH_SHORT);
			toast.show();
		}
		else if (date_button.getText().toString().equals("Date"))
		{
			Toast toast = Toast.makeText(this, "Enter a date!", Toast.LENGTH_SHORT);
			toast.show();
		}
		else if (time_button.getText().toString().equals("Time"))
		{
			Toast toast = Toast.makeText(this, "Enter a time!", Toast.LENGTH_SHORT);
			toast.show();
		}

		else
		{
			/* If this is a premium user, and they typed something in phone number */
			phone_number_string = "";
			// The number is used only for premium users who typed something, and only when
			// PhoneUtils.checkPhoneNo accepts it; otherwise phone_number_string stays empty and
			// the reminder is saved as a self reminder.
			if (Global.mIsPremium && !phone_number.getText().toString().isEmpty())
			{
				/* ... then make sure what they typed in phone number is a AT LEAST a valid phone number */
				if (PhoneUtils.checkPhoneNo(phone_number.getText().toString()))
				{
					reminderType = 2;
					phone_number_string = phone_number.getText().toString();
				}
				else
				{
					Toast toast = Toast.makeText(this, "Phone number is not valid! Setting as a self reminder", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			
			// The date and time button strings are combined into epoch milliseconds by
			// TimeManipulation.
			long datetime = TimeManipulation.returnDateMilliseconds(date_button.getText().toString(), time_button.getText().toString());

			/* Check whether date is in the past */
			if (TimeManipulation.inPast(datetime))
			{
				Toast toast = Toast.makeText(this, "Date can't be in the past!", Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				/* If not in past, continue. */
				if (!mReminder.getTitle().equals(title.getText().toString()))
					datasource.updateTitle(mReminder.getId(), title.getText().toString());
				// Each column is written only when the form differs from the reminder as loaded in
				// onCreate.
				if (!mReminder.getDescription().equals(description.getText().toString()))
					datasource.updateDescription(mReminder.getId(), description.getText().toString());
				if (mReminder.getAlarm() != datetime)
					datasource.updateAlarm(mReminder.getId(), datetime);
				// getRecurring returns a boxed Boolean, so equals compares it with the autoboxed
				// checkbox state.
				if (!mReminder.getRecurring().equals(recurring.isChecked()))
					datasource.updateRecurring(mReminder.getId(), recurring.isChecked());
				// A number on a self reminder turns it into an SMS reminder, and an empty number
				// on an SMS reminder turns it back into a self reminder.
				if (!phone_number_string.isEmpty() && mReminder.getType() == 1)
					datasource.changeToSMSReminder(mReminder.getId());
				if (phone_number_string.isEmpty() && mReminder.getType() == 2)
					datasource.changeToSelfReminder(mReminder.getId());
				// When the number changes, the stored contact name is removed, because it belonged
				// to the old number.
				if (!mReminder.getPhoneNumber().equals(phone_number_string))
				{
					datasource.updatePhoneNumber(mReminder.getId(), phone_number_string);
					datasource.removePhoneName(mReminder.getId());
				}

					// Setup our Alarm
					Bundle bundle = new Bundle();
					// These keys must match the ones Alarm.onReceive reads.
					bundle.putString("reminderTitle", title.getText().toString());
					bundle.putLong("reminderID", mReminder.getId());
					bundle.putBoolean("reminderRecurring", recurring.isChecked());
					// The request code is the reminder id, so this replaces the alarm registered
					// earlier for the same reminder.
					new Alarm(getApplicationContext(), bundle, datetime);
				
					// Close
					finish();
			}
		}
	}
	
	// Create variables & methods used for In-App Payment/Billing
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.d("In-app", "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure())
			{
				Log.d("In-app", "Error purchasing: " + result);
            }
			else
			{
				Log.d("In-app", "Purchase successful.");

                // Only the global flag changes here; the layout is updated by onResume the next
                // time the activity resumes.
                Global.mIsPremium = true;
				
				Toast toast = Toast.makeText(context, "Thank you!", Toast.LENGTH_SHORT);
				toast.show();
            }
        }
	};
	
    @OnClick(R.id.upgrade)
    void upgradeClicked(View v) 
    {
        Log.d("In-app", "Upgrade button clicked; launching purchase flow for upgrade.");
        // A random string is sent as the purchase payload.
        String payload = Utilities.randomString();

        try
        {
            // If launchPurchaseFlow throws IllegalStateException, the user is asked to retry.
            if (Global.mHelper != null) { Global.mHelper.launchPurchaseFlow(this, Global.SKU_ADS, Global.RC_REQUEST,
                    mPurchaseFinishedListener, payload); }
        }
        catch (IllegalStateException e)
        {
            Toast toast = Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT);
            toast.show();
        }

        // The notice is shown on every tap on a device without telephony, whatever happens with
        // the purchase.
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            Toast toast = Toast.makeText(context, "Note: Sending Reminders to others only works on phones.", Toast.LENGTH_LONG);
            toast.show();
        }
    }
	
	public void recipientClicked(View v)
	{
		// Request code 1 routes the picked contact to case 1 in onActivityResult.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);  
		startActivityForResult(contactPickerIntent, 1);  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (resultCode == RESULT_OK)
	    {
	    	switch (requestCode)
	    	{
	    		case 1:
	    			Cursor cursor = null;  
	                String phonenum = "";  

	                try {
	                	Uri result = data.getData();  
	                    // The last path segment of the returned contact URI is the contact id,
	                    // used to select that contact's phone rows.
	                    String id = result.getLastPathSegment();

	                    cursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
	                    		null, CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);  

	                    int phoneIdx = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);  
	                    int nameIdx = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
	                    // Only the first phone row is used, which sets both the number and
	                    // phone_name.
	                    if (cursor.moveToFirst()) {  
	                    	phonenum = cursor.getString(phoneIdx);
	                    	phone_name = cursor.getString(nameIdx);  
	                    }
	                } 
	                catch (Exception e) 
	                {  
	                	Log.e("what", "Failed to get phone data", e);  
	                } 
	                finally 
	                {  
	                	if (cursor != null) {  
	                		cursor.close();  
	                	}
	                    
	                	// strip out non-digits
	                	phonenum = PhoneUtils.getOnlyNumerics(phonenum);
	                	// This runs in finally, so after a failed lookup the field is set to an
	                	// empty string and the "no phone number" toast appears.
	                	phone_number.setText(phonenum);  

	                	if (phonenum.length() == 0)
	                	{
	                		Toast toast = Toast.makeText(this, "No phone number found for contact.", Toast.LENGTH_SHORT);
	                		toast.show();
	                	}
	                }
	                break;
	    	}
	    }
	    
		// Every result, including contact picks, is also passed to the billing helper.
		Log.i("In-App", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// Pass on the activity result to the helper for handling
		if (!Global.mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.i("In-App", "onActivityResult handled by IABUtil.");
		}
	}
	
    public void showDatePickerDialog(View v) {
        // The fragment reads the current date text through getDate before it shows the picker.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }
    
    public void hideUpgradeOptions() {
        upgradeHr.setVisibility(View.GONE);
        upgradeText.setVisibility(View.GONE);
        upgrade.setVisibility(View.GONE);
    }

    public void hidePremiumStuff()
    {
        phone_number.setVisibility(View.GONE);
        recipient.setVisibility(View.GONE);
    }
    
    public void showUpgradeOptions() {
        upgradeHr.setVisibility(View.VISIBLE);
        upgradeText.setVisibility(View.VISIBLE);
        upgrade.setVisibility(View.VISIBLE);
    }
    
    public void showPremiumStuff()
    {
        phone_number.setVisibility(View.VISIBLE);
        recipient.setVisibility(View.VISIBLE);
    }

	/**
	 * Receives the "MM/dd/yyyy" string from DatePickerFragment.
	 */
	@Override
	public void returnDate(String newDate) {
		date_button.setText(newDate);
	}

	@Override
	public void returnTime(String newTime) {
		time_button.setText(newTime);
	}
	
	/**
	 * Read by DatePickerFragment to pre-fill the picker; it may still hold the "Date" placeholder.
	 */
	public String getDate() {
		return date_button.getText().toString();
	}
	
	public String getTime() {
		return time_button.getText().toString();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onCreate, premium users get the SMS fields shown again when the device has
        // telephony. With statusUpgrade set, only the prompt is hidden, and the SMS fields keep
        // whatever visibility they already had.
        if (Global.mIsPremium) 
		{
			hideUpgradeOptions();
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
				showPremiumStuff();
		}
		else if (statusUpgrade)
		{
			hideUpgradeOptions();
		}
		else
		{
			showUpgradeOptions();
			hidePremiumStuff();
		}
    }
    
	@Override
	public void onStart() {
		super.onStart();
        // Paired with reportActivityStop in onStop.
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
		// The datasource is null when no reminder id was supplied.
		if (datasource != null)
			datasource.close();
	}
}

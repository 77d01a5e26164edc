/*
 * Shows three check boxes that save vibrate, sound and upgrade choices in the default
 * SharedPreferences under "vibratePush", "soundPush" and "upgradeOption". onCreate inflates the
 * layout and binds the views through ButterKnife before reading preferences, then sets the boxes
 * from the stored values. After that, each change to a box writes its key back at once with
 * commit. A stored "isPremium" flag hides the upgrade section and forces "upgradeOption" to false.
 */
package com.quavovio.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

public class Settings extends Activity{
	/**
	 * Assigned before the setChecked calls in onCreate, which matters because those calls can fire
	 * the handlers that use it.
	 */
	SharedPreferences prefs;
	@InjectView(R.id.vibrate)
	CheckBox vibrate;
	@InjectView(R.id.sound)
	CheckBox sound;
	@InjectView(R.id.upgrade_option)
	CheckBox upgradeOption;
	@OnCheckedChanged(R.id.upgrade_option)
	void onUpgradeCheckedChanged(boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		if (upgradeOption.isChecked()) {
			editor.putBoolean("upgradeOption", true);
			editor.commit();
		} else {
			editor.putBoolean("upgradeOption", false);
			editor.commit();
		}
	}
	
	@OnCheckedChanged(R.id.sound)
	void onSoundCheckedChanged(boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		if (sound.isChecked()) {
			editor.putBoolean("soundPush", true);
			editor.commit();
		} else {
			editor.putBoolean("soundPush", false);
			editor.commit();
		}
	}
	
	@OnCheckedChanged(R.id.vibrate)
	void onVibrateCheckedChanged(boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		if (vibrate.isChecked()) {
			editor.putBoolean("vibratePush", true);
			editor.commit();
		} else {
			editor.putBoolean("vibratePush", false);
			editor.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Must follow setContentView so the boxes exist; it also attaches the change listeners, so
		// any later setChecked call writes to preferences.
		ButterKnife.inject(this);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Settings");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		//Check if user is premium
		Boolean isPremium = prefs.getBoolean("isPremium", false);
		if (isPremium) {
			findViewById(R.id.miscTextView).setVisibility(View.GONE);
			findViewById(R.id.miscView).setVisibility(View.GONE);
			upgradeOption.setVisibility(View.GONE);
			//Set editor value of upgrade option to false
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("upgradeOption", false);
			editor.commit();
		}
		
		Boolean statusVibrate;
		Boolean statusSound;
		Boolean statusUpgrade;
		// Vibrate and sound default to true when never stored, upgrade to false.
		statusVibrate = prefs.getBoolean("vibratePush", true);
		statusSound = prefs.getBoolean("soundPush", true);
		statusUpgrade = prefs.getBoolean("upgradeOption", false);

		// A stored true leaves the box as inflated; setChecked fires the handler only on an actual
		// change, and the handler then writes the same value back.
		if (!statusVibrate) {
			vibrate.setChecked(false);
		}

		if (!statusSound) {
			this.sound.setChecked(false);
		}
		
		if (statusUpgrade) {
			this.upgradeOption.setChecked(true);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

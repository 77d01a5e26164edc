/*
 * Starts MainActivity through MainActivityTest.start and prints its title, subtitle and every
 * options-menu title, then each list row's title and date text; it asserts nothing. rowText
 * returns null for a hidden view, which prints as "null".
 */
package com.quavovio.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric, as the manifest starts it, and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		MainActivity activity = MainActivityTest.start().get();
		System.out.println(activity.getTitle() + " - " + activity.getActionBar().getSubtitle());
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("[menu] " + menu.getItem(i).getTitle());
		}
		ListView list = activity.getListView();
		System.out.println(list.getAdapter().getCount() + " reminders");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(MainActivityTest.rowText(list, i, R.id.txtTitle) + " | " + MainActivityTest.rowText(list, i, R.id.txtDateTime));
		}
	}
}

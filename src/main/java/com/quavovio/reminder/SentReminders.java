/*
 * Lists sent reminders, loaded once from ReminderDataSource, and lets the user delete them one row
 * at a time by swiping or all at once from the action bar's clear action. The list adapter is
 * wrapped in a SwipeDismissAdapter, which calls onDismiss with the swiped positions. Each deletion
 * removes the row from both the database and the adapter. The data source is opened in onCreate
 * and closed in onDestroy.
 */
package com.quavovio.reminder;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsListView;

import com.quavovio.reminder.adapter.SentListAdapter;
import com.quavovio.reminder.db.ReminderDataSource;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.List;

public class SentReminders extends ListActivity implements OnDismissCallback
{
    SentListAdapter listViewAdapter;
    List<Reminder> values;
    private ReminderDataSource datasource;
    
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setContentView(R.layout.sent_reminders);
    	ActionBar actionBar = getActionBar();
    	if (actionBar != null)
        {
    		actionBar.setTitle("Sent Reminders");
    		actionBar.setDisplayHomeAsUpEnabled(true);
        }
    	
    	datasource = new ReminderDataSource(this);
        datasource.open();
        values = datasource.getAllSentReminders();
        listViewAdapter = new SentListAdapter(this, R.layout.row, values);
        // The swipe wrapper is the adapter the list view actually shows. setAbsListView gives it
        // the list it dismisses rows from.
        SwipeDismissAdapter adapter = new SwipeDismissAdapter(listViewAdapter, this);
        adapter.setAbsListView(getListView());
        getListView().setAdapter(adapter);
    }
    
    // Deletes an item from a swiped row in the listview in the database and the listview
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions)
    {
        // Positions arrive highest first, so removing one row does not shift the rows still to be
        // removed. For example, with {5, 2}, removing 5 leaves 2 in place.
        for (int position : reverseSortedPositions)
        {
            Reminder reminder = listViewAdapter.getItem(position);
            datasource.deleteSentReminder(reminder);
            listViewAdapter.remove(reminder); 
        }
        listViewAdapter.notifyDataSetChanged(); 
    }
    
    // Creates the clear button for the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sent_reminders_actions, menu);
        return true;
    }

    // Handle presses on the action bar items
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

    	switch (item.getItemId())
        {
            case android.R.id.home:
        		NavUtils.navigateUpFromSameTask(this);
        		result = true;
        		break;
            
            // There is no break here, so after clearing, control falls through to default and the
            // result is whatever the base class returns for this item.
            case R.id.action_clear:
            	clearList();
            
            default:	
            	result = super.onOptionsItemSelected(item);
        		break;
        }
    	return result;
    }
    
    // Deletes all elements from the displayed list
    public void clearList()
    {
    	// Walks the list loaded in onCreate to delete each row from the database, then empties the
    	// adapter in one step.
    	for (int i = 0; i < values.size(); i++)
    	{	
    		Reminder reminder = values.get(i);
    		datasource.deleteSentReminder(reminder);
    	}
        listViewAdapter.clear();
        listViewAdapter.notifyDataSetChanged();	
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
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

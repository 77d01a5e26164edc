/*
 * Application subclass that holds process-wide billing and analytics state in static fields that
 * activities read directly. On creation it builds the IabHelper and starts its asynchronous setup;
 * only once setup finishes is the inventory queried for the single SKU. The query listener sets
 * mIsPremium and removes the upgrade item from MainActivity's static menu. setupIAB repeats the
 * same sequence after MainActivity has disposed the helper. getTracker lazily creates and caches
 * one analytics tracker per TrackerName, and both it and setupIAB rely on context having been set
 * in onCreate.
 */
package com.quavovio.reminder;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quavovio.reminder.util.IabHelper;
import com.quavovio.reminder.util.IabResult;
import com.quavovio.reminder.util.Inventory;
import com.quavovio.reminder.util.Purchase;
import com.quavovio.reminder.util.Utilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global extends Application {
	
	// Billing information
	public static IabHelper mHelper;
	private static String base64EncodedPublicKey;
	/**
	 * Set only in onCreate, so setupIAB and getTracker must not run before the Application is
	 * created.
	 */
	private static Context context;
	
	// Global information
	public static boolean mIsPremium;
	/**
	 * Product id used both for the inventory query here and for MainActivity's purchase flow;
	 * premium status means inventory holds a purchase of it.
	 */
	public static String SKU_ADS = "premium";
	/**
	 * Request code given to launchPurchaseFlow; MainActivity.onActivityResult hands results to the
	 * helper so it can match this code.
	 */
	public static int RC_REQUEST = 9000;
	
	// Analytics settings
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	
	/**
	 * Cache filled on first request for each name and shared across calls.
	 */
	static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		
		base64EncodedPublicKey = Utilities.IAPKey() + "hwIDAQAB";
		
		try {
			mHelper = new IabHelper(context, base64EncodedPublicKey);
		} catch (NullPointerException ex) {
			Log.d("In-app", "NullPointerException: " + ex.toString());
		}
		
		mHelper.enableDebugLogging(false);
		
		// Setup completes asynchronously, so the inventory query is issued inside the callback to
		// make sure it runs after setup.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d("In-app", "Problem setting up In-app Billing: " + result);
				}
				
				// Query the inventory even when setup reported a problem.
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_ADS);
				try {
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				} catch (IllegalStateException ex) {
					// The exception is only logged, so mIsPremium keeps whatever value it had
					// before.
					Log.d("In-app", "IllegalStateException: " + ex.toString());
				}
			}
		});
	}
	
	/**
	 * Rebuilds the helper with the same steps as onCreate; MainActivity calls it from onResume
	 * when onDestroy has left Global.mHelper null.
	 */
	public static void setupIAB() {
		base64EncodedPublicKey = Utilities.IAPKey() + "hwIDAQAB";
		
		try {
			mHelper = new IabHelper(context, base64EncodedPublicKey);
		} catch (NullPointerException ex) {
			Log.d("In-app", "NullPointerException: " + ex.toString());
		}
		
		mHelper.enableDebugLogging(false);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d("In-app", "Problem setting up In-app Billing: " + result);
				}
				
				// Query the inventory even when setup reported a problem.
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_ADS);
				try {
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				} catch (IllegalStateException ex) {
					Log.d("In-app", "IllegalStateException: " + ex.toString());
				}
			}
		});
	}
	
	// Listener that's called when we finish querying for inventory items.
	private static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// On a failed query nothing changes, so a previous premium state is kept.
			if (!result.isFailure()) {
				Purchase premiumPurchase = inventory.getPurchase(SKU_ADS);
				Log.d("In-app", "Purchase in query: " + premiumPurchase);
				
				// Determine if the user has paid.
				mIsPremium = (premiumPurchase != null);
				Log.d("In-app", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				// The menu is null until MainActivity.onCreateOptionsMenu runs; in that case
				// onCreateOptionsMenu removes the item itself by checking mIsPremium.
				if (mIsPremium && MainActivity.menu != null) {
					MainActivity.menu.removeItem(R.id.action_upgrade);
				}
			}
		}
	};
	
	/**
	 * Synchronized so two first calls for one name cannot both create a tracker; every name is
	 * built from the same XML configuration but gets its own instance.
	 */
	synchronized static Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
}

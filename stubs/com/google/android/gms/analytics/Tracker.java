/*
 * Stand-in for a Play Services analytics tracker: it tracks nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}

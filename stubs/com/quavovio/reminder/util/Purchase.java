/*
 * Stand-in for an in-app billing purchase: the billing stand-in never makes one.
 */
package com.quavovio.reminder.util;

public class Purchase {
}

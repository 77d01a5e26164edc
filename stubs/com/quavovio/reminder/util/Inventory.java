/*
 * Stand-in for the in-app billing inventory: the billing stand-in sells nothing, so it holds no
 * purchase.
 */
package com.quavovio.reminder.util;

public class Inventory {
	
	public Purchase getPurchase(String sku) {
		return null;
	}
}

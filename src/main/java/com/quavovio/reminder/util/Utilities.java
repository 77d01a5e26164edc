package com.quavovio.reminder.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Utilities {
	
	/** The start of the publisher's billing key. The key is not part of this source, so it is empty. */
	public static String IAPKey() {
		return "";
	}
	
	/** A random developer payload for a purchase */
	public static String randomString() {
		return new BigInteger(130, new SecureRandom()).toString(32);
	}
}

package com.quavovio.reminder;

public class PhoneUtils {
	
	/** A valid number holds only digits, an optional leading + and the usual separators, with 7 to 15 digits */
	public static boolean checkPhoneNo(String phoneNo) {
		int digits = getOnlyNumerics(phoneNo).length();
		return phoneNo.matches("\\+?[0-9 ().-]+") && digits >= 7 && digits <= 15;
	}
	
	/** Strips everything but the digits */
	public static String getOnlyNumerics(String str) {
		return str.replaceAll("[^0-9]", "");
	}
}

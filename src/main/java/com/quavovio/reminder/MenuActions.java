/*
 * Shows the about dialog, whose message is built from HTML containing a link. The link's movement
 * method is set on the message TextView only after show(), because the dialog's views exist only
 * once it is shown.
 */
package com.quavovio.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class MenuActions {
	
	public static void about(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Html.fromHtml("<p>&copy; 2013 Sample Developer <br><br> Follow me on Twitter: <a href=\"http://social.example/sampledev\">@sampledev</a></p>"))
				.setTitle(R.string.dialog_about_title);
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}

/*
 * Binds EditReminder's view fields to the views with matching ids in the inflated layout, and
 * sends clicks on the submit and upgrade buttons to submitClicked and upgradeClicked. reset clears
 * those field references.
 */
package com.quavovio.reminder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EditReminder$$ViewInjector {
  /**
   * source is the object whose views are searched; for each view, the description string names the
   * field or method that requires it.
   */
  public static void inject(ButterKnife.Finder finder, final EditReminder target, Object source) {
    View view;
    // The id R.id.textView backs the dialog_title field.
    view = finder.findRequiredView(source, R.id.textView, "field 'dialog_title'");
    target.dialog_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (EditText) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (EditText) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date_button'");
    target.date_button = (Button) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time_button'");
    target.time_button = (Button) view;
    view = finder.findRequiredView(source, R.id.recurring, "field 'recurring'");
    target.recurring = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNo, "field 'phone_number'");
    target.phone_number = (EditText) view;
    view = finder.findRequiredView(source, R.id.recipient, "field 'recipient'");
    target.recipient = (Button) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submitClicked'");
    target.submit = (Button) view;
    // The clicked View is passed through unchanged to submitClicked.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.submitClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.upgrade_hr, "field 'upgradeHr'");
    // Assigned without a cast, matching the plain View type of the upgradeHr field.
    target.upgradeHr = view;
    view = finder.findRequiredView(source, R.id.upgrade_text, "field 'upgradeText'");
    target.upgradeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.upgrade, "field 'upgrade' and method 'upgradeClicked'");
    target.upgrade = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.upgradeClicked(p0);
        }
      });
  }

  /**
   * Sets every bound field back to null; the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(EditReminder target) {
    target.dialog_title = null;
    target.title = null;
    target.description = null;
    target.date_button = null;
    target.time_button = null;
    target.recurring = null;
    target.phone_number = null;
    target.recipient = null;
    target.submit = null;
    target.upgradeHr = null;
    target.upgradeText = null;
    target.upgrade = null;
  }
}

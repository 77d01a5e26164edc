/*
 * Binds the NewReminder screen's widgets to its fields and wires up its two clickable buttons.
 * inject looks up each view by id through the finder, casts it to the field's widget type and
 * stores it on the target. For submit and upgrade it also attaches a listener that forwards the
 * click to submitClicked or upgradeClicked. reset nulls the fields again so the target no longer
 * holds the views. Each lookup goes through findRequiredView, so the layout must already contain
 * every id before inject runs.
 */
package com.quavovio.reminder;

import butterknife.ButterKnife;

public class NewReminder$$ViewInjector
{
  public static void inject(final ButterKnife.Finder finder, final NewReminder target, Object source)
  {
    android.view.View view;
    // The third argument is the description used in the error when the id is not found, and it
    // names the field that was being filled.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date_button'");
    target.date_button = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time_button'");
    target.time_button = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.recurring, "field 'recurring'");
    target.recurring = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.txtPhoneNo, "field 'phone_number'");
    target.phone_number = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.recipient, "field 'recipient'");
    target.recipient = (android.widget.Button) view;
    // One lookup serves both the field and the click binding: the same view is stored and then
    // given its listener.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submitClicked'");
    target.submit = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(
          android.view.View p0
        )
        {
          target.submitClicked(p0);
        }
      });
    // upgradeHr is stored as a plain View with no cast, matching the type of its field.
    view = finder.findRequiredView(source, R.id.upgrade_hr, "field 'upgradeHr'");
    target.upgradeHr = view;
    view = finder.findRequiredView(source, R.id.upgrade_text, "field 'upgradeText'");
    target.upgradeText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.upgrade, "field 'upgrade' and method 'upgradeClicked'");
    target.upgrade = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener()
      {
        @Override
        public void onClick(
          android.view.View p0
        )
        {
          target.upgradeClicked(p0);
        }
      });
  }

  /**
   * Clears the same eleven fields that inject set, in the same order. It removes no listeners, so
   * the submit and upgrade views still call into the target.
   */
  public static void reset(NewReminder target)
  {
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

/*
 * Binds the vibrate, sound and upgrade_option check boxes found in source to the matching Settings
 * fields and forwards each box's checked changes to its Settings handler; reset clears the fields
 * again. ButterKnife.inject(this) in Settings.onCreate reaches inject with the activity as both
 * target and source.
 */
package com.quavovio.reminder;

import android.view.View;

import butterknife.ButterKnife;

public class Settings$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quavovio.reminder.Settings target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from the layout, so
    // all three boxes must be present.
    view = finder.findRequiredView(source, R.id.vibrate, "field 'vibrate' and method 'onVibrateCheckedChanged'");
    target.vibrate = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
        new android.widget.CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(
            android.widget.CompoundButton p0,
            boolean p1
          ) {
            // Only the new checked state is forwarded; the button argument is dropped.
            target.onVibrateCheckedChanged(
              p1
            );
          }
        });
    view = finder.findRequiredView(source, R.id.sound, "field 'sound' and method 'onSoundCheckedChanged'");
    target.sound = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
        new android.widget.CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(
            android.widget.CompoundButton p0,
            boolean p1
          ) {
            target.onSoundCheckedChanged(
              p1
            );
          }
        });
    view = finder.findRequiredView(source, R.id.upgrade_option, "field 'upgradeOption' and method 'onUpgradeCheckedChanged'");
    target.upgradeOption = (android.widget.CheckBox) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
        new android.widget.CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(
            android.widget.CompoundButton p0,
            boolean p1
          ) {
            target.onUpgradeCheckedChanged(
              p1
            );
          }
        });
  }

  /**
   * The listeners stay attached; only the field references are nulled.
   */
  public static void reset(com.quavovio.reminder.Settings target) {
    target.vibrate = null;
    target.sound = null;
    target.upgradeOption = null;
  }
}

/*
 * Lets the user set four tip switches and five radio buttons, and schedules the tip-of-the-day
 * alarm to match. onCreate restores the nine checked states from the shared "Wild" preferences.
 * backToMenu, also reached through the back button, writes them back and cancels the alarm. When
 * any switch is on, it then sets a new repeating alarm whose first trigger is the next 14:00. The
 * alarm starts the NotificationTdT service through the PendingIntent built once in onCreate.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import java.util.Calendar;
import java.util.Date;

public class Settings extends Activity {
	private Switch switch0;
	private Switch switch1;
	private Switch switch2;
	private Switch switch3;
	private RadioButton radio00;
	private RadioButton radio01;
	private RadioButton radio02;
	private RadioButton radio10;
	private RadioButton radio11;
	private SharedPreferences prefs;
	// Notification
	private PendingIntent intentTdTNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Notify Intents erzeugen
		Intent notificationTdT = new Intent(this.getApplicationContext(),
				NotificationTdT.class);
		// Request code 0 and no flags. The same PendingIntent goes to cancelIntent and to setTdT,
		// so an alarm set on an earlier visit is removed before a new one is added.
		intentTdTNotify = PendingIntent.getService(this.getApplicationContext(),
				0, notificationTdT, 0);

		switch0 = (Switch) findViewById(R.id.switchTipp0);
		switch1 = (Switch) findViewById(R.id.switchTipp1);
		switch2 = (Switch) findViewById(R.id.switchTipp2);
		switch3 = (Switch) findViewById(R.id.switchTipp3);
		radio00 = (RadioButton) findViewById(R.id.radioButton00);
		radio01 = (RadioButton) findViewById(R.id.radioButton01);
		radio02 = (RadioButton) findViewById(R.id.radioButton02);
		radio10 = (RadioButton) findViewById(R.id.radioButton10);
		radio11 = (RadioButton) findViewById(R.id.radioButton11);

		// Defaults for a first run with nothing saved: all switches off, radio00 and radio10 on,
		// the other radio buttons off.
		prefs = getSharedPreferences("Wild", Context.MODE_PRIVATE);
		switch0.setChecked(prefs.getBoolean("switch0", false));
		switch1.setChecked(prefs.getBoolean("switch1", false));
		switch2.setChecked(prefs.getBoolean("switch2", false));
		switch3.setChecked(prefs.getBoolean("switch3", false));
		radio00.setChecked(prefs.getBoolean("radio00", true));
		radio01.setChecked(prefs.getBoolean("radio01", false));
		radio02.setChecked(prefs.getBoolean("radio02", false));
		radio10.setChecked(prefs.getBoolean("radio10", true));
		radio11.setChecked(prefs.getBoolean("radio11", false));

		// Font Größe einstellen
		if (MainActivity.getFontLarge())
			MainActivity.applyFontSize(findViewById(R.id.scrollViewSettings));
		MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
	}

	/**
	 * Settings are saved only here. commit writes synchronously, so the values are stored before
	 * the alarm is rescheduled and the screen closes.
	 */
	public void backToMenu(View view) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("switch0", switch0.isChecked());
		editor.putBoolean("switch1", switch1.isChecked());
		editor.putBoolean("switch2", switch2.isChecked());
		editor.putBoolean("switch3", switch3.isChecked());
		editor.putBoolean("radio00", radio00.isChecked());
		editor.putBoolean("radio01", radio01.isChecked());
		editor.putBoolean("radio02", radio02.isChecked());
		editor.putBoolean("radio10", radio10.isChecked());
		editor.putBoolean("radio11", radio11.isChecked());
		editor.commit();

		//Set Notifications
		cancelIntent(intentTdTNotify);
		// No alarm is set when all four switches are off, so turning them all off stops the
		// notifications after the cancel above.
		if (switch0.isChecked() || switch1.isChecked() || switch2.isChecked() || switch3.isChecked()) {
			setTdT(intentTdTNotify, this.getApplicationContext());
		}
		
		finish();
		overridePendingTransition(R.animator.window_back_out,
				R.animator.window_out);
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}

	// Daily Notification
	private void setTdT(PendingIntent intent, Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// Computes the hours and minutes until the next 14:00. E.g. at 09:30 hour is 5 and min is
		// 30; because the minutes are past 0, one hour is taken back, giving 4 h 30 min. At 14:10
		// hour is 0 and min is 50, then hour wraps to 23, which points to 14:00 the next day. At
		// exactly 14:00 both are 0 and the first trigger is now.
		Date d = new Date();
		// Wartezeit bis erste Meldung errechnen
		int hour = (24 + 14 - d.getHours()) % 24; // Errechnet sich die Zeit bis zur nächsten Meldung
		int min = (60 + 0 - d.getMinutes()) % 60;
		if (d.getMinutes() > 0)
		{
			hour = (hour + 24 - 1) % 24;
		}
		// The seconds already gone in the current minute are kept, so the first trigger lands
		// within the 14:00 minute rather than exactly on it.
		cal.add(Calendar.SECOND, (60 * hour + min) * 60);

		// The first trigger is at the computed time and then repeats every hour. RTC_WAKEUP wakes
		// the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR, intent);
	}

	/**
	 * Cancels any alarm whose intent matches the given one; nothing happens when no such alarm is
	 * set.
	 */
	public void cancelIntent(PendingIntent intent) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(intent);
	}
	
	/**
	 * Toggles the shared font setting, reapplies it to the settings scroll view and updates the
	 * button icon.
	 */
	public void changeFontSize(View button) {
		MainActivity.changeFontSize();
		MainActivity.applyFontSize(findViewById(R.id.scrollViewSettings));
		MainActivity.setFontIcon(button);
	}
}

/*
 * Handles an intent that carries a caller extra and, when the caller is the reboot receiver,
 * schedules the NotificationTdT service again. rearmTdT cancels any matching alarm, and setTdT
 * starts a repeating alarm from the next 14:00.
 */
package com.pelvolio.wildskills;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Re-arms the tip alarm after a reboot. It does so only when the caller is "RebootReceiver" and
 * one of switch0 to switch3 is set.
 */
public class Reboot extends IntentService {

	public Reboot() {
		super("Reboot");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("Reboot","#################################################");
		// The intent must carry extras; a missing caller string ends the work.
		String caller = intent.getExtras().getString("caller");
		if (caller == null) {
			return;
		}
		if (caller.equals("RebootReceiver")) {
			Log.d("RebootTipp","start #################################################");
			rearmTdT();
		}

	}
	
	private void rearmTdT(){
		Context context=this.getApplicationContext();
		SharedPreferences prefs= context.getSharedPreferences("Wild", 0);
		if (prefs.getBoolean("switch0", false) || prefs.getBoolean("switch1", false) || prefs.getBoolean("switch2", false) || prefs.getBoolean("switch3", false)){
		    Intent notificationTdT = new Intent(context, NotificationTdT.class);
		    PendingIntent pendingIntent = PendingIntent.getService(context, 0, notificationTdT, 0);
		    AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    // Removes any alarm already set with an equal PendingIntent before setting the new
		    // one.
		    alarmManager.cancel(pendingIntent);
		    setTdT(pendingIntent, context); 
		}
	}	
	
	private void setTdT(PendingIntent pendingIntent, Context context) {
	    AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
        // time left until the next 14:00
        Date now= new Date();
        // Counts hours and minutes to the next 14:00. At 10:30: 38-10=28, mod 24 gives 4; minutes
        // 60-30=30, and minutes above zero take one hour off, giving 3 h 30 min. At 14:30 the same
        // steps give 23 h 30 min; at exactly 14:00 the delay is 0.
        int hoursUntil= 38 - now.getHours();
        hoursUntil=hoursUntil%24;
        int minutesUntil= 60-now.getMinutes();
        minutesUntil=minutesUntil%60;
		if (now.getMinutes()>0){hoursUntil=((hoursUntil+24)-1)%24;}
		calendar.add(Calendar.SECOND, ((hoursUntil*60+minutesUntil)*60));
	    // Fires first at that time and then every hour; NotificationTdT itself checks the 13 to 15
	    // o'clock window and the interval.
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
}

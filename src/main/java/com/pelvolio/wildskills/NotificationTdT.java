/*
 * Posts a scheduled tip of the day for one of the enabled courses, as a started service that does
 * its work in onStart and then stops itself. It reads the interval, the last tip time and the last
 * tipped course from the "Wild" preferences, and picks the next course whose switch is on. It acts
 * only in the 13 to 15 o'clock hours once enough time has passed, or at any time in test mode. It
 * then either opens the Tipp activity directly or advances that course's tip counter and shows a
 * notification whose tap opens Tipp.
 */
package com.pelvolio.wildskills;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class NotificationTdT extends Service {
	/**
	 * Step added to the tip index each time a tip is shown. With 50 tips the index goes 0, 21, 42,
	 * 13, so tips don't appear in array order.
	 */
	private final int OFFSET = 21;
	
	public NotificationTdT() {
	}

	 @Override
	    public void onCreate() {
	   }

	    @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	    	   
	    @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	        SharedPreferences prefs = getSharedPreferences("Wild", 0);	        
	        int intervalDays = 7;
	        // radio00 means daily and radio01 every three days; any other state falls back to
	        // weekly.
	        if (prefs.getBoolean("radio00",false)){intervalDays=1;} else if (prefs.getBoolean("radio01",false)){intervalDays=3;}
	   	    // Index of the course that last got a tip. Its default of 0 makes course 1 the first
	   	    // candidate when there is more than one course.
	   	    int tippCourse=prefs.getInt("TippCourse",0);
	   	    int courseCount=prefs.getInt("CourseCount", 1);
	   	    boolean testmode=prefs.getBoolean("Testmode", false);
	   	    int nextCourse=-1;
	   		
	   	    // pick the next enabled course after the last one that got a tip
	   	    for (int i=0;i<courseCount;i++) {
   	    		// Starts one past the last tipped course and wraps around. With tippCourse 1 and
   	    		// four courses it tests 2, 3, 0 and finally 1 itself. With courseCount 0 the loop
   	    		// doesn't run, nextCourse stays -1 and nothing is posted.
   	    		int tippCourseTest=(tippCourse+1+i)%courseCount;
   	    		if (prefs.getBoolean("switch"+tippCourseTest, false)){
	   	    		nextCourse=tippCourseTest;
         	   	  	Log.d("TippCourse",nextCourse+"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	   	    		break;
                }	
	   	    }
			
			if (nextCourse>-1) {
				// Each course has its own preferences file, named by its CourseName entry. The tip
				// counter and tip count live there, not in "Wild".
				SharedPreferences prefsCourse = getSharedPreferences(prefs.getString("CourseName"+nextCourse, "CourseName0"), 0);
				// Tip texts come from the string-array resource cou<n>tdt, looked up by name at
				// run time.
				String[] strings = getResources().getStringArray(getResources().getIdentifier("cou"+nextCourse+"tdt", "array", getPackageName()));
				long tippTime = prefs.getLong("TippTime", 0);
				int tippTextCounter=prefsCourse.getInt("TippTextCounter", 0);
				// The window 13 to 15 inclusive covers 13:00 to 15:59.
				int timeHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				boolean tippActivity=prefs.getBoolean("radio11",false);
				// Lets the tip come three hours early. With 7 days this needs more than 604800000
				// - 10800000 = 594000000 ms since TippTime.
				boolean timeNow = (new Date().getTime()-tippTime>intervalDays*MainActivity.DAYINMILLIS-3*60*60*1000);
				// && binds tighter than ||, so test mode skips both the interval check and the
				// hour window.
				if (testmode||timeNow&&timeHour>=13&&timeHour<=15) {
					// Saved only when a tip is given, so the enabled courses take turns.
					SharedPreferences.Editor editiereTippCourse=prefs.edit();
					editiereTippCourse.putInt("TippCourse", nextCourse);
					editiereTippCourse.commit();
	
						// In this branch only TippCourse changes; TippTime and the tip counter
						// keep their old values.
						if (tippActivity) {
							 Intent dialogIntent = new Intent(this, com.pelvolio.wildskills.Tipp.class);
							 dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						     startActivity(dialogIntent);
						} else {
			       	    	// The counter is advanced before it is saved and shown, so the stored
			       	    	// value always names the tip shown last.
			       	    	tippTextCounter=(tippTextCounter+OFFSET)%strings.length;
	
							SharedPreferences.Editor tippTextEdit=prefsCourse.edit();
			   	    		int tippCount=prefsCourse.getInt("TippCount",0);
			       	   	  	tippCount++;
			       	   	  	tippTextEdit.putInt("TippCount", tippCount);
			       	   	  	tippTextEdit.putInt("TippTextCounter", tippTextCounter);
			       	   	  	tippTextEdit.commit();
			
			       	   	  	SharedPreferences.Editor tippTimeEdit=prefs.edit();
			       	   	  	// Restarts the interval from now; timeNow measures from this value on
			       	   	  	// the next run.
			       	   	  	tippTimeEdit.putLong("TippTime", new Date().getTime());
			       	   	  	tippTimeEdit.commit();
			       	   	  	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				                new Intent(getApplicationContext(), Tipp.class), Intent.FLAG_ACTIVITY_NEW_TASK);
				            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				      		Notification n;
						    // Builder.build() is used from API 16 on, and older versions use
						    // getNotification(); both branches set the same content.
						    if (Build.VERSION.SDK_INT>15) {
			       	   			n  = new Notification.Builder(this)
			                      .setContentTitle("Tipp des Tages")
			                      .setContentText(strings[tippTextCounter])
			                      .setSmallIcon(getResources().getIdentifier("tipp"+nextCourse+"_icon_round", "drawable", getPackageName()))
			                      .setLargeIcon(((BitmapDrawable) getResources().getDrawable(getResources().getIdentifier("tipp"+nextCourse+"_icon", "drawable", getPackageName()))).getBitmap())
			                      .setContentIntent(contentIntent)
			                      .build();
						    } else {
						    	n  = new Notification.Builder(this)
			                      .setContentTitle("Tipp des Tages")
			                      .setContentText(strings[tippTextCounter])
			                      .setSmallIcon(getResources().getIdentifier("tipp"+nextCourse+"_icon_round", "drawable", getPackageName()))
			                      .setLargeIcon(((BitmapDrawable) getResources().getDrawable(getResources().getIdentifier("tipp"+nextCourse+"_icon", "drawable", getPackageName()))).getBitmap())
			                      .setContentIntent(contentIntent)
			                      .getNotification();			    	
						    }
			       	   		// The id is fixed at 1, so a newer tip replaces one that is still
			       	   		// shown.
			       	   		nm.notify(1, n);
							
						} 
		   	    }
		    }							
			// Reached on every path, so the service ends after each start whether or not a tip was
			// given.
			stopSelf(startId);
	    }
	   
	    @Override
	    public boolean onUnbind(Intent intent) {
	        return super.onUnbind(intent);
	    }
 }

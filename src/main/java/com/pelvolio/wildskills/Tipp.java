/*
 * Shows a tip of the day for a course, using a string array and a picture chosen by course number,
 * and moves to a new tip only when enough time has passed. If MainActivity.active is above 0, it
 * uses the in-app layout and the current course. Otherwise it uses the standalone layout and the
 * course stored under TippCourse. Moving to a new tip updates the course preferences (text
 * counter, tip count, time, score) and, in the standalone case, also the time stored in "Wild".
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class Tipp extends Activity {
	private int counter;
	private String[] tipps;
	/**
	 * The step by which the tip index advances, and also the points added to the course score for
	 * each new tip.
	 */
	private final int OFFSET = 15;
	private boolean fromApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get Data
		SharedPreferences prefs = getSharedPreferences("Wild", Context.MODE_PRIVATE);
		int courseCount = prefs.getInt("CourseCount", 1);
		int course = prefs.getInt("TippCourse", 0);		
		boolean testmode = prefs.getBoolean("Testmode", false);

		// Erkennen ob von Außen oder von innerhalb der App
		boolean appNotification = false;
		// A caught exception leaves appNotification false, which treats the opening as the
		// standalone case.
		try {
			if (MainActivity.active > 0)
				appNotification = true;
		} catch (Exception e) {
			appNotification = false;
		}

		// Layout wählen
		if (appNotification) {
			// Resets the flag so that the next opening counts as standalone unless the flag is set
			// again.
			MainActivity.active = 0;
			setContentView(R.layout.activity_tipp_inapp);
			course = MainActivity.getCourse();
			fromApp = true;
		} else
			setContentView(R.layout.activity_tipp);

		//Get prefs and tipp string
		prefs = getSharedPreferences(prefs.getString("CourseName" + course, "CourseName0"), MODE_PRIVATE);
		tipps = getResources().getStringArray(getResources().getIdentifier("cou" + course + "tdt", "array", this.getPackageName()));
		
		// Bild wählen
		((ImageView) findViewById(R.id.imageViewTipp))
				.setImageResource(getResources().getIdentifier("tipp"
						+ course, "drawable", this.getPackageName()));

		// The in-app path compares against the course's own TippTime, and the standalone path
		// against the one in "Wild", so each path keeps its own last-shown time.
		long lastTime;
		if (fromApp)
			lastTime = prefs.getLong("TippTime", 0);
		else
			lastTime = getSharedPreferences("Wild", Context.MODE_PRIVATE).getLong("TippTime", 0);
		counter = prefs.getInt("TippTextCounter", 0);
		
		//Debug
		Log.d("TIPPTIME", "now " + new Date().getTime() + " last " + lastTime + " div " + (new Date().getTime() - lastTime));
		
		// 69,120,000 ms is 19.2 hours; in testmode every opening moves to a new tip.
		if (testmode || new Date().getTime() - lastTime > 69120000L) {
			//Increase Counter and tipp count, save new data
			counter = (counter + OFFSET) % tipps.length;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("TippCount", prefs.getInt("TippCount", 0) + 1);
			editor.putInt("TippTextCounter", counter);
			editor.putLong("TippTime", new Date().getTime());
			// A missing Score defaults to 500 here, so the first tip stores 515.
			editor.putFloat("Score", prefs.getFloat("Score",
					500.0f) + OFFSET);
			editor.commit();

			//Save new last change of tipp
			if (!fromApp){
				SharedPreferences.Editor editorWild = getSharedPreferences("Wild", Context.MODE_PRIVATE).edit();
				editorWild.putLong("TippTime", new Date().getTime());
				editorWild.commit();
			}
		}
		((TextView) findViewById(R.id.textViewTipp)).setText(tipps[counter]);
	}

	/**
	 * The back animation plays only for the in-app layout.
	 */
	public void backToMenu(View view) {
		finish();
		if (fromApp)
			overridePendingTransition(R.animator.window_back_out,
					R.animator.window_out);
	}

	public void openApp(View view) {
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}
}

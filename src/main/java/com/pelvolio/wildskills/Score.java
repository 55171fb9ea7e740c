/*
 * Shows the stored score of the current course in three ways: the number itself, one of six large
 * images chosen by score band, and three lists that sort categories into good, average and weak.
 * The lists rank each category by quiz accuracy plus a study-time bonus. All values come from the
 * SharedPreferences file named by MainActivity.getCourseName(). The date line shows the stored
 * ProfilUpdate time, or the current time when none is saved.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class Score extends Activity {
	private SharedPreferences prefs;
	private float score;
	private String[] categories;
	private int[] categoryScore;

	String good;
	String average;
	String bad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		
		((TextView) findViewById(R.id.textViewCourse)).setText(MainActivity
				.getShownCourseName());

		prefs = getSharedPreferences(MainActivity.getCourseName(),
				Context.MODE_PRIVATE);

		// A course with no stored Score falls back to 500.9, which lies in the third band (below
		// 501) and prints as 500 after the int cast.
		score = prefs.getFloat("Score", 500.9f);

		((TextView) findViewById(R.id.textViewScoreValue)).setText(""
				+ (int) prefs.getFloat("Score", 500.9f));

		// Exactly one of the six large images is made visible; e.g. 520 is not below 501 but is
		// below 667, so imageViewScoreLarge3 shows. The other images keep the visibility set in
		// the layout.
		if (score < 167.0f)
			findViewById(R.id.imageViewScoreLarge0).setVisibility(View.VISIBLE);
		else if (score < 334.0f)
			findViewById(R.id.imageViewScoreLarge1).setVisibility(View.VISIBLE);
		else if (score < 501.0f)
			findViewById(R.id.imageViewScoreLarge2).setVisibility(View.VISIBLE);
		else if (score < 667.0f)
			findViewById(R.id.imageViewScoreLarge3).setVisibility(View.VISIBLE);
		else if (score < 834.0f)
			findViewById(R.id.imageViewScoreLarge4).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.imageViewScoreLarge5).setVisibility(View.VISIBLE);

		// Score Aufsplittung
		categories = MainActivity.getCategories();
		good = "";
		average = "";
		bad = "";
		// The category lists are built only after at least one quiz attempt; otherwise all three
		// stay empty and get the placeholder text below.
		if (prefs.getInt("QuizAttempt", 0) > 0) {
			categoryScore = new int[categories.length];
			for (int i = 0; i < categoryScore.length; i++) {
				// Stored study time in milliseconds is counted in 480,000 ms (8 minute) steps and
				// capped at 20 points; e.g. 1,200,000 ms gives 2.
				int studyTime = (int) (prefs.getLong("WissenTime" + i, 0) / (480000)); //Wissen
				if (studyTime > 20)
					studyTime = 20;
				// Categories with no answered questions are skipped, so they appear in no list and
				// the percentage never divides by zero.
				if (prefs.getInt("QuizC" + i + "Answered", 0) > 0) {
					// Integer percentage correct plus the study bonus, so the sum can reach 120.
					// E.g. 6 of 10 right with 2 bonus points gives 62, which is over 50 but not
					// over 80, so the category goes to the average list.
					categoryScore[i] = (prefs.getInt("QuizC" + i + "Right", 0)
							* 100 / prefs.getInt("QuizC" + i + "Answered", 0)) + studyTime;
					if (categoryScore[i] > 80) {
						good += "\n- " + categories[i];
					} else if (categoryScore[i] > 50) {
						average += "\n- " + categories[i];
					} else {
						bad += "\n- " + categories[i];
					}
				}
			}
		}
		// An empty group shows the scoreDescription5 string instead of an empty line.
		if (good.equals(""))
			good = getResources().getString(R.string.scoreDescription5);
		if (average.equals(""))
			average = getResources().getString(R.string.scoreDescription5);
		if (bad.equals(""))
			bad = getResources().getString(R.string.scoreDescription5);

		DateFormat df = new DateFormat();
		((TextView) findViewById(R.id.textViewScoreText0))
				.setText(getResources().getString(R.string.scoreDescription0)
						+ " "
						+ df.format(
								"dd.MM.yyyy",
								new Date(prefs.getLong("ProfilUpdate",
										new Date().getTime())))
						+ getResources().getString(
								R.string.scoreDescription1));

		((TextView) findViewById(R.id.textViewScoreText1))
				.setText(getResources().getString(R.string.scoreDescription2)
						+ good);
		((TextView) findViewById(R.id.textViewScoreText2))
				.setText(getResources().getString(R.string.scoreDescription3)
						+ average);
		((TextView) findViewById(R.id.textViewScoreText3))
				.setText(getResources().getString(R.string.scoreDescription4)
						+ bad);

		// Font Größe einstellen
		if (MainActivity.getFontLarge())
			MainActivity.applyFontSize(findViewById(R.id.scrollViewScore));
		MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
	}

	/**
	 * Closes the screen with the back animation; the system back button uses the same path.
	 */
	public void backToMenu(View view) {
		finish();
		overridePendingTransition(R.animator.window_back_out,
				R.animator.window_out);
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}

	/**
	 * Toggles the shared font setting in MainActivity, reapplies it to this screen's scroll view
	 * and updates the button icon.
	 */
	public void changeFontSize(View button) {
		MainActivity.changeFontSize();
		MainActivity.applyFontSize(findViewById(R.id.scrollViewScore));
		MainActivity.setFontIcon(button);
	}
}

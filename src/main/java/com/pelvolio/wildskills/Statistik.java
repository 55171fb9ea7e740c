/*
 * Builds the statistics screen for the current course from three sources. Weekly quiz scores in
 * the course database are drawn as eight bars. Per-category quiz counts and study times come from
 * the course preferences, and the install date from the shared "Wild" preferences. onCreate reads
 * everything once, then addQuizComponents and addWissenComponents inflate one row per entry into
 * the quiz and study containers, with timeToString formatting milliseconds as hh:mm:ss. The study
 * rows are scaled against maxTime, so that field must be filled before any study row is added.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;

public class Statistik extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences prefsmain;
	private ImageView[] bars;
	private TextView[] barValues;
	private String[] categories;
	private int[] categoryAnswered;
	private int[] categoryRight;
	private long[] categoryTime;
	private LinearLayout quizContainer;
	private LinearLayout wissenContainer;
	private int totalAnswered;
	private int totalRight;
	private long totalTime;
	/**
	 * Largest single-category study time in ms, used as the divisor for the study bar weights. It
	 * only grows, and stays 0 when no category has any time.
	 */
	private long maxTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistik);

		((TextView) findViewById(R.id.textViewCourse)).setText(MainActivity
				.getShownCourseName());
		prefs = getSharedPreferences(MainActivity.getCourseName(),
				Context.MODE_PRIVATE);
		prefsmain = getSharedPreferences("Wild", Context.MODE_PRIVATE);

		// Eight bars and value labels, one per week; bar i is matched to the week
		// MainActivity.getWeek returns for an offset of -7*i days.
		bars = new ImageView[8];
		barValues = new TextView[8];
		bars[0] = (ImageView) findViewById(R.id.imageViewBar0);
		bars[1] = (ImageView) findViewById(R.id.imageViewBar1);
		bars[2] = (ImageView) findViewById(R.id.imageViewBar2);
		bars[3] = (ImageView) findViewById(R.id.imageViewBar3);
		bars[4] = (ImageView) findViewById(R.id.imageViewBar4);
		bars[5] = (ImageView) findViewById(R.id.imageViewBar5);
		bars[6] = (ImageView) findViewById(R.id.imageViewBar6);
		bars[7] = (ImageView) findViewById(R.id.imageViewBar7);
		barValues[0] = (TextView) findViewById(R.id.textViewBar0);
		barValues[1] = (TextView) findViewById(R.id.textViewBar1);
		barValues[2] = (TextView) findViewById(R.id.textViewBar2);
		barValues[3] = (TextView) findViewById(R.id.textViewBar3);
		barValues[4] = (TextView) findViewById(R.id.textViewBar4);
		barValues[5] = (TextView) findViewById(R.id.textViewBar5);
		barValues[6] = (TextView) findViewById(R.id.textViewBar6);
		barValues[7] = (TextView) findViewById(R.id.textViewBar7);

		categories = MainActivity.getCategories();

		((TextView) findViewById(R.id.textViewStatistikTipp))
				.setText("ANZAHL TIPP DES TAGES: " + prefs.getInt("TippCount", 0));

		// Datenbank öffnen
		DatabaseOperations DOP = new DatabaseOperations(this,
				MainActivity.getDatabaseSuffix());

		// Quizdaten auswerten

		Cursor quizData = DOP.getQUIZ(DOP);
		quizData.moveToFirst();
		// Each database row goes onto at most one bar, the first one whose week equals the row's
		// week column. Rows whose week matches none of the eight are ignored.
		while (!quizData.isAfterLast()) {
			for (int i = 0; i < barValues.length; i++) {
				if (quizData.getInt(TableData.TableInfo.QUIZ_WEEK_ID) == MainActivity
						.getWeek(i * -7)) {
					int value = quizData.getInt(TableData.TableInfo.QUIZ_SCORE_ID);
					if (value > 0)
						barValues[i].setText(value + "");
					// Bar height is 5 pixels per score point, written into the existing layout
					// params. A score of 0 leaves the label text unchanged but still sets the
					// height to 0.
					bars[i].getLayoutParams().height = 5 * value;
					break;
				}
			}
			quizData.moveToNext();
		}
		quizData.close();
		DOP.close();

		// Quiz-Infos auswerten
		categoryAnswered = new int[MainActivity.getCategoriesCount()];
		categoryRight = new int[MainActivity.getCategoriesCount()];
		totalAnswered = 0;
		totalRight = 0;
		quizContainer = (LinearLayout) findViewById(R.id.QuizContainer);
		// Reads the answered and right counts per category and sums them into the totals for the
		// headline row.
		for (int j = 0; j < categoryAnswered.length; j++) {
			categoryAnswered[j] = prefs.getInt("QuizC" + j + "Answered", 0);
			totalAnswered += categoryAnswered[j];
			categoryRight[j] = prefs.getInt("QuizC" + j + "Right", 0);
			totalRight += categoryRight[j];
		}
		DateFormat df = new DateFormat();
		// A missing InstallDate defaults to 0, which formats as the start of the epoch.
		Date installationTime = new Date(prefsmain.getLong("InstallDate", 0));
		// Gesamt
		((TextView) findViewById(R.id.textViewStatistikInstalled))
				.setText("APP IN VERWENDUNG SEIT: "
						+ df.format("dd.MM.yyyy", installationTime));
		// The total row is added first, then one row per category in category order, all into
		// quizContainer.
		addQuizComponents(
				"QUIZ VERSUCHE GESAMT: " + prefs.getInt("QuizAttempt", 0),
				totalAnswered, totalRight);
		for (int j = 0; j < categoryAnswered.length; j++) {
			addQuizComponents(categories[j], categoryAnswered[j],
					categoryRight[j]);
		}

		// Wissen-Infos auswerten
		categoryTime = new long[MainActivity.getCategoriesCount()];
		totalTime = 0;
		wissenContainer = (LinearLayout) findViewById(R.id.WissenContainer);
		// The first pass only sums the times and finds maxTime. The second pass below adds the
		// rows, which need the final maxTime.
		for (int j = 0; j < categoryTime.length; j++) {
			long time = prefs.getLong("WissenTime" + j, 0);
			totalTime += time;
			if (time > maxTime)
				maxTime = time;
		}
		((TextView) findViewById(R.id.textViewStatistikWissenHeadline))
				.setText("LERNZEIT GESAMT: " + timeToString(totalTime));
		for (int j = 0; j < categoryTime.length; j++) {
			addWissenComponents(
					categories[j],
					prefs.getLong("WissenTime" + j, 0));
		}

		// Font Größe einstellen
		if (MainActivity.getFontLarge())
			MainActivity.applyFontSize(findViewById(R.id.scrollViewStatistik));
		MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
	}

	/**
	 * Inflates one quiz row and fills its headline and answered count. If anything was answered,
	 * it also fills the result text and the two bars.
	 */
	private void addQuizComponents(String headline, int answered, int right) {
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = inflater.inflate(R.layout.statistik_quiz, null);
		((TextView) addView.findViewById(R.id.textViewStatistikQuizHeadline))
				.setText(headline);
		((TextView) addView.findViewById(R.id.textViewStatistikQuizAnswered))
				.setText("Beantwortet: " + answered);
		// Without answers the percentages and bar weights are skipped, which avoids a division by
		// zero; the row keeps its layout defaults.
		if (answered > 0) {
			((TextView) addView.findViewById(R.id.textViewStatistikQuizResult))
					.setText("Richtig: " + right + " ("
							+ (right * 100 / answered) + "%)   Falsch: "
							+ (answered - right) + " ("
							+ (100 - (right * 100 / answered)) + "%)");

			// Width 0, height 20 and a weight make the table row split its width by weight. The
			// right and wrong weights add up to 100; e.g. 7 of 9 right gives 700 / 9 = 77 and 23.
			TableRow.LayoutParams paramsRight = new TableRow.LayoutParams(0,
					20, (right * 100 / answered));
			addView.findViewById(R.id.imageViewStatistikQuizBarRight)
					.setLayoutParams(paramsRight);
			TableRow.LayoutParams paramsFalse = new TableRow.LayoutParams(0,
					20, (100 - (right * 100 / answered)));
			addView.findViewById(R.id.imageViewStatistikQuizBarFalse)
					.setLayoutParams(paramsFalse);
		}

		quizContainer.addView(addView);
	}
	
	private void addWissenComponents(String categoryText, long time) {
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = inflater.inflate(R.layout.statistik_wissen, null);
		((TextView) addView.findViewById(R.id.textViewStatistikWissenCategory))
				.setText(categoryText + ":" + "\n" + timeToString(time));
		// time > 0 implies maxTime > 0, because maxTime is the largest of all category times, so
		// the division is defined.
		if (time > 0) {
			// Bar share relative to the largest category; e.g. 30 minutes against a 120 minute
			// maximum gives weight 25 and 75 for the empty part.
			TableRow.LayoutParams paramsTime = new TableRow.LayoutParams(0, 20,
					(time * 100 / maxTime));
			addView.findViewById(R.id.imageViewStatistikWissenTime)
					.setLayoutParams(paramsTime);
			TableRow.LayoutParams paramsEmpty = new TableRow.LayoutParams(0,
					20, (100 - (time * 100 / maxTime)));
			addView.findViewById(R.id.imageViewStatistikWissenEmpty)
					.setLayoutParams(paramsEmpty);
		}
		wissenContainer.addView(addView);
	}
	
	/**
	 * Formats milliseconds as zero-padded hh:mm:ss with hours not wrapped at 24; e.g. 3,725,000 ms
	 * gives 01:02:05.
	 */
	private String timeToString(long time) {
		int hh = (int)time / (3600 * 1000);
		int mm = (int)time / (60 * 1000) % 60;
        int ss = (int)time / 1000 % 60;
        return "" + (hh > 9 ? hh : "0" + hh) + ":" + (mm > 9 ? mm : "0" + mm) + ":" + (ss > 9 ? ss : "0" + ss);
	}

	public void backToMenu(View view) {
		finish();
		overridePendingTransition(R.animator.window_back_out,
				R.animator.window_out);
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}
	
	public void changeFontSize(View button) {
		MainActivity.changeFontSize();
		MainActivity.applyFontSize(findViewById(R.id.scrollViewStatistik));
		MainActivity.setFontIcon(button);
	}
}

/*
 * Shows a course's knowledge categories as a menu of buttons and, when one is tapped, replaces the
 * screen with that category's pictures, headlines and texts, all looked up by resource names built
 * from the current course number. One activity swaps between the two layouts, and atMenu records
 * which one is showing. Time on a content screen is measured from loadContent or onStart, and
 * saveTime adds it to per-category totals and a score in the course's shared preferences when the
 * user leaves the content or the activity stops. Back from content returns to the menu; back from
 * the menu finishes the activity.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class Wissen extends Activity {

	/**
	 * True while the menu layout is shown; it decides whether onStart and onStop time the visit
	 * and whether back closes the activity.
	 */
	private boolean atMenu;
	private LinearLayout menuContainer;
	private LinearLayout contentContainer;
	/**
	 * Epoch milliseconds when viewing of the current category began; set back to 0 after each
	 * save.
	 */
	private long startTime;
	private SharedPreferences prefs;
	/**
	 * Index of the category being shown, used as the preference key suffix in saveTime.
	 */
	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		TextView textViewCourse = (TextView) findViewById(R.id.textViewCourse);
		textViewCourse.setText(MainActivity.getShownCourseName());
		prefs = getSharedPreferences(MainActivity.getCourseName(),
				android.content.Context.MODE_PRIVATE);
		atMenu = true;
		loadButtons();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only content screens are timed; the stretch before going to the background was already
		// saved by onStop, so the clock restarts here.
		if (!atMenu) {
			startTime = new Date().getTime();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!atMenu) {
			saveTime();
		}
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}

	/**
	 * From content, this rebuilds the menu, saves the elapsed time and relists the buttons; from
	 * the menu, it closes the activity with a back animation.
	 */
	public void backToMenu(View view) {
		if (!atMenu) {
			setContentView(R.layout.activity_menu);
			TextView textViewCourse = (TextView) findViewById(R.id.textViewCourse);
			textViewCourse.setText(MainActivity.getShownCourseName());
			atMenu = true;
			saveTime();
			loadButtons();
		} else {
			finish();
			overridePendingTransition(R.animator.window_back_out,
					R.animator.window_out);
		}
	}

	public void loadButtons() {
		menuContainer = (LinearLayout) this.findViewById(R.id.menuContainer);

		// Programatically loading arrays depending on number of buttons in
		// the course

		int resid = getResources().getIdentifier(
				"cou" + MainActivity.getCourse() + "categories", "array",
				getPackageName());
		// The categories and descriptions arrays are read in parallel by index, so descriptions
		// needs at least as many entries as categories; for course 3 the names are cou3categories
		// and cou3descriptions.
		String wissenArray[] = getResources().getStringArray(resid);

		resid = getResources().getIdentifier(
				"cou" + MainActivity.getCourse() + "descriptions", "array",
				getPackageName());
		String descriptionArray[] = getResources().getStringArray(resid);

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int j = 0; j < wissenArray.length; j++) {
			View menuButton = inflater.inflate(R.layout.menu_button, null);
			((TextView) menuButton.findViewById(R.id.wissenButtonHeadline))
					.setText(wissenArray[j]);
			((TextView) menuButton.findViewById(R.id.wissenButtonText))
					.setText(descriptionArray[j]);
			// Button pictures are optional: for course 3 the first button looks for drawable
			// cou3but0, and getIdentifier gives 0 when it is absent, so the image stays empty.
			resid = getResources().getIdentifier(
					"cou" + MainActivity.getCourse() + "but" + j, "drawable",
					getPackageName());
			if (resid > 0) {
				((ImageView) menuButton.findViewById(R.id.wissenPicture))
						.setImageBitmap(getBitmapFromResources(
								getResources(), resid));
			}
			// A copy of j, so each listener keeps its own button's index.
			int finalJ = j;
			menuButton.findViewById(R.id.imageViewWissenButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadContent(finalJ);
						}
					});
			menuContainer.addView(menuButton);
		}
	}

	private void saveTime() {
		long timeElapsed = new Date().getTime() - startTime;
		// Visits of 5000 ms or less are dropped. For example, 30000 ms in category 2 adds 30000 to
		// WissenTime2 and 30000 / 6000 = 5 points to Score, which counts from 500 when unset.
		if (timeElapsed > 5000) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putLong("WissenTime" + category,
					prefs.getLong("WissenTime" + category, 0) + timeElapsed);
			prefsEditor.putFloat("Score",
					prefs.getFloat("Score", 500) + timeElapsed / 6000f);
			prefsEditor.putLong("ProfilUpdate", new Date().getTime());
			prefsEditor.commit();
		}
		startTime = 0;
	}

	public void loadContent(int category) {
		this.category = category;
		// Timing starts as soon as a category is opened, before its views are built.
		startTime = new Date().getTime();
		atMenu = false;
		setContentView(R.layout.activity_wissen);
		TextView textViewCourse = (TextView) findViewById(R.id.textViewCourse);
		textViewCourse.setText(MainActivity.getShownCourseName());
		contentContainer = (LinearLayout) this
				.findViewById(R.id.linearLayoutWissen);

		int resid = getResources().getIdentifier(
				"cou" + MainActivity.getCourse() + "cat" + this.category
						+ "wissen", "array", getPackageName());
		String contentArray[] = getResources().getStringArray(resid);

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Log.d("WISSEN", "contentLength " + contentArray.length);
		// Entries come in triples: picture resource name, headline, text
		for (int j = 0; j < contentArray.length; j++) {
			// An empty headline or text, or a picture name with no matching drawable, is skipped,
			// so a triple may supply only some of its parts.
			switch (j % 3) {
			case 0:
				resid = getResources().getIdentifier(contentArray[j],
						"drawable", getPackageName());
				if (resid > 0) {
					try {
						View wissenPicture = inflater.inflate(
								R.layout.wissen_picture, null);
						((ImageView) wissenPicture
								.findViewById(R.id.wissenPicture))
								.setImageResource(resid);
						contentContainer.addView(wissenPicture);
					} catch (Exception e) {
					}
				}
				break;
			case 1:
				if (contentArray[j].length() > 0) {
					View wissenHeadline = inflater.inflate(
							R.layout.wissen_headline, null);
					((TextView) wissenHeadline
							.findViewById(R.id.wissenHeadline))
							.setText(contentArray[j]);
					contentContainer.addView(wissenHeadline);
				}
				break;
			case 2:
				if (contentArray[j].length() > 0) {
					View wissenText = inflater.inflate(R.layout.wissen_text,
							null);
					((TextView) wissenText.findViewById(R.id.wissenText))
							.setText(contentArray[j]);
					contentContainer.addView(wissenText);
				}
				break;
			}
		}

		// The new views are inflated at default size, so the large-font setting has to be applied
		// to them again.
		if (MainActivity.getFontLarge()) {
			MainActivity.applyFontSize(contentContainer);
		}
		MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
	}

	/**
	 * Changes the font setting held by MainActivity, then reapplies it to the content and
	 * refreshes the icon of the tapped view.
	 */
	public void changeFontSize(View view) {
		MainActivity.changeFontSize();
		MainActivity.applyFontSize(contentContainer);
		MainActivity.setFontIcon(view);
	}
	
	private Bitmap getBitmapFromResources(Resources resources, int res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Turning off scaling decodes the bitmap at its stored pixel size, with no scaling for
	    // screen density.
	    options.inScaled = false;
        return BitmapFactory.decodeResource(resources, res, options);
	}
}

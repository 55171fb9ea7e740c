/*
 * Runs the app's home screen, keeping the selected course, font size and activation state in the
 * "Wild" preferences and per-course score data in a preferences file named after the course.
 * onCreate loads that state, shows the activation overlay when the app was never activated or its
 * ActivationDate is older than REACTIVATION_DAYS, builds the course list and publishes course
 * names to preferences. updateScore runs on create, on resume and after a course change, decaying
 * the score and granting medals. Static fields are shared with other screens through static
 * getters, which only work after onCreate has filled context and the course arrays.
 */
package com.pelvolio.wildskills;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

    /**
     * Written to the "Testmode" preference on each onCreate, so it can be read from preferences as
     * well as from this constant.
     */
    public static final boolean testmode = false;

    /**
     * Application context captured in onCreate; getContext and the static helpers built on it
     * return null or fail before that.
     */
    private static Context context;
    private static DisplayMetrics metrics;
    private SharedPreferences prefs, prefsmain;
    /**
     * Index into both courses and courseNames; it defaults to 2 when no CurrentCourse is stored,
     * and course 2 is the one setListValue opens without an activation flag.
     */
    private static int course;
    private static boolean fontLarge;
    private EditText editTextActivation;
    /**
     * Course index waiting for a code in the course activation panel; -1 means none, and
     * courseActivation ignores any index without a case.
     */
    private static int activateCourse = -1;
    /**
     * Parallel arrays from resources: courses holds internal names used as preference file names,
     * courseNames holds the labels shown, both indexed by course.
     */
    private static String courses[], courseNames[];
    private TextView textViewHeadline;
    private ImageButton buttonScore;
    private ListView listViewCourse;
    private ImageView imageViewListDark;

    @SuppressLint({"ClickableViewAccessibility", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainActivity.context = getApplicationContext();
        prefsmain = getSharedPreferences("Wild", MODE_PRIVATE);
        // A stored CurrentCourse outside the array range would make the headline lookup below
        // throw.
        course = prefsmain.getInt("CurrentCourse", 2);
        fontLarge = prefsmain.getBoolean("TextLarge", false);

        // An InstallDate of 0 means it was never written, so the first start records the current
        // time once.
        if (prefsmain.getLong("InstallDate", 0) == 0) { // First start
            // Store current date
            SharedPreferences.Editor editor = prefsmain.edit();
            editor.putLong("InstallDate", new Date().getTime());
            editor.commit();
        }

        // Test App activation period
        if (!prefsmain.getBoolean("Activated", false) || prefsmain.getLong("ActivationDate", 0) < System.currentTimeMillis() - MainActivity.REACTIVATION_DAYS * 86400000) {
            // Show activation dialog
            findViewById(R.id.scrollViewActivation).setVisibility(View.VISIBLE);
        }

        editTextActivation = findViewById(R.id.editTextActivation);
        // The activation field submits either on a hardware Enter key or on the IME Done action;
        // event is null for IME actions, hence the null check.
        editTextActivation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    activateApp(null);
                }
                // Returning false leaves the editor action to the default handling after the
                // activation attempt.
                return false;
            }
        });

        listViewCourse = findViewById(R.id.listViewCourse);
        imageViewListDark = findViewById(R.id.imageViewListDark);
        courses = getResources().getStringArray(R.array.courses);
        courseNames = getResources().getStringArray(R.array.courseNames);
        // The list shows courseNames; a click is resolved by the row's text in setListValue, not
        // by its position.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, courseNames);
        listViewCourse.setAdapter(adapter);
        listViewCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setListValue(view);
            }
        });

        textViewHeadline = findViewById(R.id.textViewMainCourse);
        // courseNames must already be loaded here, so this has to follow the resource lookups
        // above.
        textViewHeadline.setText(courseNames[course]);

        // updateScore sets this button's icon, so it must be assigned before the updateScore call
        // below.
        buttonScore = findViewById(R.id.buttonScore);

        metrics = getContext().getResources().getDisplayMetrics();

        // Every create rewrites CourseCount and CourseName0..n-1 in the "Wild" preferences with
        // the internal course names, so the stored list follows the current resources.
        SharedPreferences.Editor editor = prefsmain.edit();
        editor.putInt("CourseCount", getCoursesCount());
        for (int i = 0; i < getCoursesCount(); i++) {
            editor.putString("CourseName" + i, MainActivity.getCourseName(i));
        }
        editor.putBoolean("Testmode", MainActivity.testmode);
        editor.commit();

        updateScore();
        setButtonIcons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-running on resume applies the decay for time spent in other screens and grants any
        // medal earned there.
        updateScore();

        // The awards overlay is always closed when the screen comes back.
        hideAwardInfo(null);
    }

    /**
     * Reads the current course's preference file, decays the stored score by the elapsed time,
     * picks the score icon, updates the three medal rows, and commits everything in one editor at
     * the end.
     */
    private void updateScore() {
        prefs = getSharedPreferences(MainActivity.getCourseName(), MODE_PRIVATE);
        // A course with no stored score starts at 500.9.
        float score = prefs.getFloat("Score", 500.9f);

        // Calculate loss over time since last update
        long now = new Date().getTime();
        // A missing ScoreUpdate defaults to now, so the first run applies no decay.
        long luDate = prefs.getLong("ScoreUpdate", now);
        // Fractional days; for example, 2 days turn 500 into 500 * 0.96^2 = 460.8, then minus 2
        // gives 458.8, which is then clamped to 0..1000.9.
        float diffDays = (now - luDate) / (float) DAYINMILLIS;
        score *= (float) Math.pow(0.96f, diffDays);
        score -= diffDays;
        if (score > 1000.9f) score = 1000.9f;
        if (score < 0) score = 0;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("Score", score);
        // Stamping now means the next call decays only the time elapsed since this one.
        editor.putLong("ScoreUpdate", new Date().getTime());
        // Six icons in bands of about 167 points; 458.8 from the example falls in 334..501 and
        // gets btn_score2.
        if (score < 167)
            buttonScore.setImageResource(R.drawable.btn_score0);
        else if (score < 334)
            buttonScore.setImageResource(R.drawable.btn_score1);
        else if (score < 501)
            buttonScore.setImageResource(R.drawable.btn_score2);
        else if (score < 667)
            buttonScore.setImageResource(R.drawable.btn_score3);
        else if (score < 834)
            buttonScore.setImageResource(R.drawable.btn_score4);
        else
            buttonScore.setImageResource(R.drawable.btn_score5);

        // Update awards
        int rank = prefs.getInt("QuizRank", 0);
        // Total right answers summed over the ten keys QuizC0Right to QuizC9Right.
        int quiz = 0;
        for (int i = 0; i < 10; i++) {
            quiz += prefs.getInt("QuizC" + i + "Right", 0);
        }
        // Quiz medals
        if (quiz >= 400) {
            ((ImageView) findViewById(R.id.imageViewAward0)).setImageResource(R.drawable.medalquiz3);
            // The stored rank only rises, so each toast appears once, when a threshold is first
            // crossed; a jump straight to 400 awards gold and skips the lower toasts.
            if (rank < 3) {
                Toast.makeText(this, "Neue Auszeichnung: Quizmeister Gold", Toast.LENGTH_LONG).show();
                editor.putInt("QuizRank", 3);
            }
        } else if (quiz >= 200) {
            ((ImageView) findViewById(R.id.imageViewAward0)).setImageResource(R.drawable.medalquiz2);
            if (rank < 2) {
                Toast.makeText(this, "Neue Auszeichnung: Quizmeister Silber", Toast.LENGTH_LONG).show();
                editor.putInt("QuizRank", 2);
            }
        } else if (quiz >= 100) {
            ((ImageView) findViewById(R.id.imageViewAward0)).setImageResource(R.drawable.medalquiz1);
            if (rank < 1) {
                Toast.makeText(this, "Neue Auszeichnung: Quizmeister Bronze", Toast.LENGTH_LONG).show();
                editor.putInt("QuizRank", 1);
            }
        } else
            ((ImageView) findViewById(R.id.imageViewAward0)).setImageResource(R.drawable.medalquiz0);

        // Usage medals
        int lastDay = prefs.getInt("LastUsedDay", 0);
        // A use is counted when today's day of year differs from the stored one, so several starts
        // on one day count once.
        int usedDays = prefs.getInt("UsedDays", 0);
        rank = prefs.getInt("UsedRank", 0);
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_YEAR) != lastDay) {
            editor.putInt("LastUsedDay", c.get(Calendar.DAY_OF_YEAR));
            usedDays++;
            editor.putInt("UsedDays", usedDays);
        }
        // Usage medals need 30, 60 and 100 counted days, with the same once-only toast logic as
        // the quiz medals.
        if (usedDays >= 100) {
            ((ImageView) findViewById(R.id.imageViewAward1)).setImageResource(R.drawable.medaltime3);
            if (rank < 3) {
                Toast.makeText(this, "Neue Auszeichnung: Stammgast Gold", Toast.LENGTH_LONG).show();
                editor.putInt("UsedRank", 3);
            }
        } else if (usedDays >= 60) {
            ((ImageView) findViewById(R.id.imageViewAward1)).setImageResource(R.drawable.medaltime2);
            if (rank < 2) {
                Toast.makeText(this, "Neue Auszeichnung: Stammgast Silber", Toast.LENGTH_LONG).show();
                editor.putInt("UsedRank", 2);
            }
        } else if (usedDays >= 30) {
            ((ImageView) findViewById(R.id.imageViewAward1)).setImageResource(R.drawable.medaltime1);
            if (rank < 1) {
                Toast.makeText(this, "Neue Auszeichnung: Stammgast Bronze", Toast.LENGTH_LONG).show();
                editor.putInt("UsedRank", 1);
            }
        } else {
            ((ImageView) findViewById(R.id.imageViewAward1)).setImageResource(R.drawable.medaltime0);
        }

        // Tipp medals
        int tippCount = prefs.getInt("TippCount", 0);
        rank = prefs.getInt("TippRank", 0);
        // Tip medals need 50, 90 and 130 collected tips.
        if (tippCount >= 130) {
            ((ImageView) findViewById(R.id.imageViewAward2)).setImageResource(R.drawable.medaltipp3);
            if (rank < 3) {
                Toast.makeText(this, "Neue Auszeichnung: Tippsammler Gold", Toast.LENGTH_LONG).show();
                editor.putInt("TippRank", 3);
            }
        } else if (tippCount >= 90) {
            ((ImageView) findViewById(R.id.imageViewAward2)).setImageResource(R.drawable.medaltipp2);
            if (rank < 2) {
                Toast.makeText(this, "Neue Auszeichnung: Tippsammler Silber", Toast.LENGTH_LONG).show();
                editor.putInt("TippRank", 2);
            }
        } else if (tippCount >= 50) {
            ((ImageView) findViewById(R.id.imageViewAward2)).setImageResource(R.drawable.medaltipp1);
            if (rank < 1) {
                Toast.makeText(this, "Neue Auszeichnung: Tippsammler Bronze", Toast.LENGTH_LONG).show();
                editor.putInt("TippRank", 1);
            }
        } else
            ((ImageView) findViewById(R.id.imageViewAward2)).setImageResource(R.drawable.medaltipp0);

        // commit writes the score, timestamp, usage counters and any new ranks synchronously.
        editor.commit();
    }

    public static Context getContext() {
        return MainActivity.context;
    }

    public static int getCourse() {
        return MainActivity.course;
    }

    public static String getCourseName() {
        // The internal name also serves as the per-course preference file name in updateScore.
        return courses[MainActivity.course];
    }

    public static String getCourseName(int index) {
        return courses[index];
    }

    public static String getShownCourseName() {
        return courseNames[MainActivity.course];
    }

    public static String getShownCourseName(int index) {
        return courseNames[index];
    }

    public static String[] getCourses() {
        return courses;
    }

    public static int getCoursesCount() {
        return courses.length;
    }

    public static String[] getCategories() {
        // Looks up the array resource named "cou" plus the course index plus "categories", for
        // example "cou1categories" for course 1; if none exists the id is 0 and getStringArray
        // throws Resources.NotFoundException.
        int id = MainActivity.getContext().getResources().getIdentifier("cou" + MainActivity.getCourse() + "categories", "array", MainActivity.getContext().getPackageName());
        return MainActivity.getContext().getResources().getStringArray(id);
    }

    public static int getCategoriesCount() {
        return MainActivity.getCategories().length;
    }

    public static String getDatabaseSuffix() {
        // Course 0 gives an empty suffix, any other course its index as text, for example "3" for
        // course 3.
        return (MainActivity.getCourse() > 0 ? ("" + MainActivity.getCourse()) : "");
    }

    public static int getWeek() {
        Calendar cal = Calendar.getInstance();
        // Packs year and week into one number as year * 100 + week, so week 7 ends in 07 and keys
        // sort in time order within a year.
        return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getWeek(int deltaDays) {
        Calendar cal = Calendar.getInstance();
        // Shifts the date before taking the week, so -7 gives the key of the week before.
        cal.add(Calendar.DATE, deltaDays);
        return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Set to 1 by gotoTipp just before the Tipp screen starts.
     */
    public static int active = 0;
    public final static long DAYINMILLIS = 86400000;
    /**
     * Compared in onCreate against ActivationDate; because both constants are long, 183 * 86400000
     * = 15,811,200,000 ms is computed without int overflow.
     */
    public final static long REACTIVATION_DAYS = 183;

    public void activateApp(View view) {
        int code;
        // Text that is not a number becomes -1, which never matches because the expected value
        // below is never negative.
        try {
            code = Integer.parseInt(editTextActivation.getText().toString());
        } catch (NumberFormatException ex) {
            code = -1;
        }
        Calendar cal = Calendar.getInstance();

        // The expected code is computed from the current year and week of year, so the accepted
        // value changes with the calendar week.
        if (code == (int) (Math.pow(cal.get(Calendar.YEAR) * cal.get(Calendar.WEEK_OF_YEAR), 2) % 999983)) {
            findViewById(R.id.scrollViewActivation).setVisibility(View.INVISIBLE);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editTextActivation.getWindowToken(), 0);

            // ActivationDate restarts the reactivation window checked in onCreate.
            SharedPreferences.Editor editor = prefsmain.edit();
            editor.putBoolean("Activated", true);
            long now = new Date().getTime();
            editor.putLong("Installed", now);
            editor.putLong("ActivationDate", now);
            editor.commit();
        } else {
            // On a wrong code the overlay stays, and focus and keyboard return to the field for
            // another try.
            Toast.makeText(this, "Ungültiger Aktivierungscode", Toast.LENGTH_LONG).show();
            editTextActivation.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editTextActivation, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showListCourse(View view) {
        // The dark image is shown with the list; while the list is visible every goto method
        // ignores clicks.
        listViewCourse.setVisibility(View.VISIBLE);
        imageViewListDark.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the course whose shown name equals the clicked text; course 2 or any course with an
     * "Activated" plus index flag opens directly, any other opens the activation panel and
     * remembers the index in activateCourse.
     */
    private void setListValue(View view) {
        String selection = ((TextView) view).getText().toString();
        for (int i = 0; i < courses.length; i++) {
            if (selection.equals(courseNames[i])) {
                if (i == 2 || prefsmain.getBoolean("Activated" + i, false)) {
                    course = i;
                    setCourse();
                } else {
                    activateCourse = i;
                    findViewById(R.id.linearLayoutCourseActivation).setVisibility(View.VISIBLE);
                    EditText editText = findViewById(R.id.editTextCourseActivation);
                    editText.setText("");
                    editText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    ((TextView) findViewById(R.id.textViewCourseActivation))
                            .setText("\n" + courseNames[i] + "\n\n" + getResources().getString(R.string.courseActivation1));
                }
            }
        }
    }

    private void setCourse() {
        // Closes the activation panel and the list, then persists the choice as CurrentCourse.
        findViewById(R.id.linearLayoutCourseActivation).setVisibility(View.INVISIBLE);
        textViewHeadline.setText(MainActivity.courseNames[course]);
        listViewCourse.setVisibility(View.INVISIBLE);
        imageViewListDark.setVisibility(View.INVISIBLE);

        SharedPreferences prefs = MainActivity.getContext().getSharedPreferences(
                "Wild", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurrentCourse", MainActivity.course);
        editor.commit();

        // The score and medals are re-read from the new course's preference file, and the icons
        // are refreshed for its disabled features.
        updateScore();
        setButtonIcons();
    }

    public void courseActivation(View view) {
        String activationCode = ((EditText) findViewById(R.id.editTextCourseActivation))
                .getText().toString();
        // Only courses 0, 1 and 3 have a case; any other pending index, including -1, does nothing
        // on submit.
        switch (activateCourse) {
            case 0:
                if (activationCode.equals("sgk258")) {
                    // course is set before setCourse so that the new index is persisted and used
                    // for the score.
                    course = activateCourse;
                    activateCourse = -1;
                    setCourse();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTextActivation.getWindowToken(), 0);
                    SharedPreferences.Editor editor = prefsmain.edit();
                    editor.putBoolean("Activated" + course, true);
                    // apply writes the flag asynchronously, unlike the commit calls elsewhere.
                    editor.apply();
                } else {
                    Toast.makeText(this, "Ungültiger Aktivierungscode", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (activationCode.equals("wmt275")) {
                    course = activateCourse;
                    activateCourse = -1;
                    setCourse();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTextActivation.getWindowToken(), 0);
                    SharedPreferences.Editor editor = prefsmain.edit();
                    editor.putBoolean("Activated" + course, true);
                    editor.apply();
                } else {
                    Toast.makeText(this, "Ungültiger Aktivierungscode", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (activationCode.equals("udh736")) {
                    course = activateCourse;
                    activateCourse = -1;
                    setCourse();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTextActivation.getWindowToken(), 0);
                    SharedPreferences.Editor editor = prefsmain.edit();
                    editor.putBoolean("Activated" + course, true);
                    editor.apply();
                } else {
                    Toast.makeText(this, "Ungültiger Aktivierungscode", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void cancelCourseActivation(View view) {
        // activateCourse keeps its value, so the same course is remembered until another list pick
        // replaces it.
        findViewById(R.id.linearLayoutCourseActivation).setVisibility(View.INVISIBLE);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editTextActivation.getWindowToken(), 0);
    }

    public static boolean getFontLarge() {
        return fontLarge;
    }

    /**
     * Toggles the flag and persists it as TextLarge; views are not resized here.
     */
    public static void changeFontSize() {
        fontLarge = !fontLarge;
        SharedPreferences prefs = MainActivity.getContext()
                .getSharedPreferences("Wild", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TextLarge", MainActivity.getFontLarge());
        editor.commit();
    }

    public static void setFontIcon(View view) {
        if (MainActivity.getFontLarge()) {
            ((ImageButton) view)
                    .setImageResource(R.drawable.icon_fontlarge);
        } else {
            ((ImageButton) view)
                    .setImageResource(R.drawable.icon_fontsmall);
        }
    }

    @SuppressLint("ResourceAsColor")
    public static void applyFontSize(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyFontSize(vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            float fontSize = tv.getTextSize();
            // getTextSize returns pixels, hence COMPLEX_UNIT_PX so the size is not converted
            // again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.getFontLarge() ? fontSize * 1.5f : fontSize / 1.5f);
        }
    }

    public void showAwardInfo(View view) {
        findViewById(R.id.relativeLayoutAwards).setVisibility(View.VISIBLE);
    }

    public void hideAwardInfo(View view) {
        // GONE removes the overlay from layout as well as hiding it.
        findViewById(R.id.relativeLayoutAwards).setVisibility(View.GONE);
    }

    public void exitApp(View view) {
        finish();
    }

    public void gotoAbout(View view) {
        // Navigation is ignored while the course list is open.
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(this, About.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoWissen(View view) {
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(this, Wissen.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoDocumentation(View view) {
        // Disabled for courses 2 and 3, matching the inactive documentation icon chosen in
        // setButtonIcons.
        if (listViewCourse.getVisibility() == View.INVISIBLE && course != 2 && course != 3) {
            Intent intent = new Intent(this, Documentation.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoChecklist(View view) {
        // Disabled for course 2, matching the inactive checklist icon.
        if (listViewCourse.getVisibility() == View.INVISIBLE && course != 2) {
            Intent intent = new Intent(this, Checklist.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoQuiz(View view) {
        // Disabled for course 3, matching the inactive quiz icon.
        if (listViewCourse.getVisibility() == View.INVISIBLE && course != 3) {
            Intent intent = new Intent(this, Quiz.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoSettings(View view) {
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoStatistik(View view) {
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(this, Statistik.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoScore(View view) {
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            Intent intent = new Intent(this, Score.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    public void gotoTipp(View view) {
        if (listViewCourse.getVisibility() == View.INVISIBLE) {
            // Marks the Tipp screen as opened from here before starting it.
            active = 1;
            Intent intent = new Intent(this, Tipp.class);
            startActivity(intent);

            overridePendingTransition(R.animator.window_in, R.animator.window_back_in);
        }
    }

    /**
     * Each button is checked for null, so a layout without some of them still works;
     * documentation, checklist and quiz get inactive icons for the same courses their goto methods
     * refuse.
     */
    private void setButtonIcons() {
        ImageButton bw = findViewById(R.id.buttonWissen);
        ImageButton bd = findViewById(R.id.buttonDocumentation);
        ImageButton bc = findViewById(R.id.buttonChecklist);
        ImageButton bq = findViewById(R.id.buttonQuiz);
        ImageButton bst = findViewById(R.id.buttonStatistic);
        ImageButton be = findViewById(R.id.buttonReminder);
        ImageButton bi = findViewById(R.id.buttonInfo);
        ImageButton bt = findViewById(R.id.buttonTipp);

        if (bw != null) bw.setImageResource(R.drawable.btn_book);
        if (bd != null && course != 2 && course != 3) {
            bd.setImageResource(R.drawable.btn_documentation);
        } else if (bd != null) {
            bd.setImageResource(R.drawable.btn_documentation_inactive);
        }
        if (bc != null && course != 2) {
            bc.setImageResource(R.drawable.btn_checklist);
        } else if (bc != null) {
            bc.setImageResource(R.drawable.btn_checklist_inactive);
        }
        if (bq != null && course != 3) bq.setImageResource(R.drawable.btn_quiz);
        else if (bq != null) {
            bq.setImageResource(R.drawable.btn_quiz_inactive);
        }
        if (bst != null) bst.setImageResource(R.drawable.btn_statistic);
        if (be != null) be.setImageResource(R.drawable.btn_reminder);
        if (bi != null) bi.setImageResource(R.drawable.btn_info);
        if (bt != null) bt.setImageResource(R.drawable.btn_tipp);
    }
}

/*
 * Drives the main screen under Robolectric and checks the results through view visibility,
 * drawables, toasts and the "Wild" and "grundlagen" preferences. Tests write preferences directly
 * and then build or resume MainActivity, so they rely on the activity reading those values at
 * setup and on resume. The course test walks the course list through activated, locked and free
 * courses. The score test reuses one controller across pause/resume cycles, so later checks see
 * what earlier resumes stored. The font test uses About and Settings to show that the large-text
 * choice is shared through preferences.
 */
package com.pelvolio.wildskills;

import static com.pelvolio.wildskills.App.drawable;
import static com.pelvolio.wildskills.App.prefs;
import static com.pelvolio.wildskills.App.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000, used to backdate stored timestamps.
     */
    private static final long DAY = 86400000L;

    @Test
    public void activationPromptStaysForAWrongCodeAndReturnsAfterHalfAYear() {
        // A wrong code, here "12345", must be rejected with the toast, leave the prompt visible
        // and leave the Activated flag unset.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editTextActivation)).setText("12345");
        App.click(main, "Aktivieren");
        assertEquals("Ungültiger Aktivierungscode", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollViewActivation).getVisibility());
        assertFalse(prefs("Wild").getBoolean("Activated", false));

        // An activation dated 182 days back still counts, so a newly built activity hides the
        // prompt. Each check builds a new activity so that setup reads the stored date again.
        prefs("Wild").edit().putBoolean("Activated", true)
                .putLong("ActivationDate", System.currentTimeMillis() - 182 * DAY).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.scrollViewActivation).getVisibility());

        // At 184 days back the prompt returns, so the expiry threshold lies between these two
        // ages.
        prefs("Wild").edit().putLong("ActivationDate", System.currentTimeMillis() - 184 * DAY).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollViewActivation).getVisibility());
    }

    /**
     * Opens the course list by tapping the course title, then taps the row at the given index. The
     * index is passed as both the position and the id.
     */
    private static void choose(MainActivity main, int course) {
        main.findViewById(R.id.textViewMainCourse).performClick();
        ListView list = main.findViewById(R.id.listViewCourse);
        assertEquals(View.VISIBLE, list.getVisibility());
        // getChildAt only returns rows the ListView has already created, so pending UI work runs
        // first.
        App.idle();
        list.performItemClick(list.getChildAt(course), course, course);
    }

    @Test
    public void courseChoiceSwitchesFreeAndActivatedCoursesAndAsksForLockedOnes() {
        MainActivity main = App.main(2);
        String[] names = main.getResources().getStringArray(R.array.courseNames);
        // Course 1 is marked activated. Course 3 stays locked until later in the test, and course
        // 2 switches without any code.
        prefs("Wild").edit().putBoolean("Activated1", true).commit();

        // With the course list open, tapping info must start no activity.
        main.findViewById(R.id.textViewMainCourse).performClick();
        main.findViewById(R.id.buttonInfo).performClick();
        assertNull("no screen opens over the course list", shadowOf(main).getNextStartedActivity());

        // An activated course switches at once. The title, the stored CurrentCourse and all three
        // button images follow it, and the list is hidden as INVISIBLE rather than GONE.
        choose(main, 1);
        assertEquals(names[1], shown(main, R.id.textViewMainCourse));
        assertEquals(1, prefs("Wild").getInt("CurrentCourse", -1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listViewCourse).getVisibility());
        assertEquals(R.drawable.btn_documentation, drawable(main, R.id.buttonDocumentation));
        assertEquals(R.drawable.btn_checklist, drawable(main, R.id.buttonChecklist));
        assertEquals(R.drawable.btn_quiz, drawable(main, R.id.buttonQuiz));

        // A locked course leaves course 1 current and opens an activation panel that names course
        // 3. A wrong code only shows the toast and keeps CurrentCourse at 1, and cancel hides the
        // panel as INVISIBLE.
        choose(main, 3);
        assertEquals(names[1], shown(main, R.id.textViewMainCourse));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutCourseActivation).getVisibility());
        assertTrue(shown(main, R.id.textViewCourseActivation).contains(names[3]));
        ((EditText) main.findViewById(R.id.editTextCourseActivation)).setText("falsch");
        App.click(main, "Freischalten");
        assertEquals("Ungültiger Aktivierungscode", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs("Wild").getInt("CurrentCourse", -1));
        App.click(main, "Abbrechen");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linearLayoutCourseActivation).getVisibility());

        // Course 2 becomes current without a code, but documentation and checklist show inactive
        // images and tapping them starts nothing.
        choose(main, 2);
        assertEquals(names[2], shown(main, R.id.textViewMainCourse));
        assertEquals(R.drawable.btn_documentation_inactive, drawable(main, R.id.buttonDocumentation));
        assertEquals(R.drawable.btn_checklist_inactive, drawable(main, R.id.buttonChecklist));
        main.findViewById(R.id.buttonDocumentation).performClick();
        main.findViewById(R.id.buttonChecklist).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once course 3 is activated, a different button is inactive: the quiz is inactive and the
        // checklist is active. So which features are locked depends on the course. Taps on quiz
        // and documentation still start nothing.
        prefs("Wild").edit().putBoolean("Activated3", true).commit();
        choose(main, 3);
        assertEquals(R.drawable.btn_quiz_inactive, drawable(main, R.id.buttonQuiz));
        assertEquals(R.drawable.btn_checklist, drawable(main, R.id.buttonChecklist));
        main.findViewById(R.id.buttonQuiz).performClick();
        main.findViewById(R.id.buttonDocumentation).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resumeDecaysTheScoreAndAwardsEachNewMedalOnce() {
        App.activated();
        long now = System.currentTimeMillis();
        // Seeds "grundlagen" with a score of 600 last updated two days ago, 105 right quiz answers
        // split over two keys, 59 used days with last-used day 0, and 130 tips.
        prefs("grundlagen").edit().putFloat("Score", 600f).putLong("ScoreUpdate", now - 2 * DAY)
                .putInt("QuizC0Right", 60).putInt("QuizC3Right", 45)
                .putInt("UsedDays", 59).putInt("LastUsedDay", 0)
                .putInt("TippCount", 130).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        float score = prefs("grundlagen").getFloat("Score", 0);
        // Two days of decay: 600 × 0.96² − 2 = 552.96 − 2 = 550.96, checked within 0.1 and shown
        // with the third score image.
        assertEquals(600 * Math.pow(0.96, 2) - 2, score, 0.1);
        assertEquals(R.drawable.btn_score3, drawable(main, R.id.buttonScore));
        // Each of the three award slots gets a medal and level from the stored counts: quiz
        // bronze, time silver, tip gold. Exactly one toast appears per new medal.
        assertEquals(R.drawable.medalquiz1, drawable(main, R.id.imageViewAward0));
        assertEquals(R.drawable.medaltime2, drawable(main, R.id.imageViewAward1));
        assertEquals(R.drawable.medaltipp3, drawable(main, R.id.imageViewAward2));
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Neue Auszeichnung: Quizmeister Bronze"));
        assertTrue(ShadowToast.showedToast("Neue Auszeichnung: Stammgast Silber"));
        assertTrue(ShadowToast.showedToast("Neue Auszeichnung: Tippsammler Gold"));

        // A pause/resume on the same day repeats no award toast and counts the day only once, so
        // UsedDays stays at 60 (59 plus today).
        controller.pause().resume();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(60, prefs("grundlagen").getInt("UsedDays", 0));

        // A stored score of 5000 comes back as 1000.9 after resume, shown with the top score
        // image.
        prefs("grundlagen").edit().putFloat("Score", 5000f).commit();
        controller.pause().resume();
        assertEquals(1000.9f, prefs("grundlagen").getFloat("Score", 0), 0.01);
        assertEquals(R.drawable.btn_score5, drawable(main, R.id.buttonScore));
        // Ten points last updated 30 days ago must end at 0, not below.
        prefs("grundlagen").edit().putFloat("Score", 10f).putLong("ScoreUpdate", now - 30 * DAY).commit();
        controller.pause().resume();
        assertEquals(0f, prefs("grundlagen").getFloat("Score", -1), 0.01);

        // Tapping a medal opens the awards panel, and tapping the panel hides it with GONE.
        main.findViewById(R.id.imageViewAward1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutAwards).getVisibility());
        main.findViewById(R.id.relativeLayoutAwards).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutAwards).getVisibility());
    }

    @Test
    public void fontButtonSwitchesLargeTextAcrossScreensAndStarts() {
        MainActivity main = App.main(2);
        About about = App.open(main, R.id.buttonInfo, About.class);
        // Takes the first child of the About scroll view, which is the text the font button
        // scales.
        TextView aboutText = (TextView) ((android.view.ViewGroup) about.findViewById(R.id.scrollViewAbout)).getChildAt(0);
        float small = aboutText.getTextSize();
        about.findViewById(R.id.imageButtonFont).performClick();
        // The font button multiplies the text size by 1.5, switches its icon to the large one and
        // stores TextLarge as true.
        assertEquals(small * 1.5f, aboutText.getTextSize(), 0.01);
        assertEquals(R.drawable.icon_fontlarge, drawable(about, R.id.imageButtonFont));
        assertTrue(prefs("Wild").getBoolean("TextLarge", false));

        // Settings opened afterwards already shows the large icon, so the choice made in About
        // carries over. Its button divides the size by 1.5 and stores TextLarge as false.
        Settings settings = App.open(main, R.id.buttonReminder, Settings.class);
        assertEquals(R.drawable.icon_fontlarge, drawable(settings, R.id.imageButtonFont));
        TextView switchText = settings.findViewById(R.id.switchTipp0);
        float large = switchText.getTextSize();
        settings.findViewById(R.id.imageButtonFont).performClick();
        assertEquals(large / 1.5f, switchText.getTextSize(), 0.01);
        assertEquals(R.drawable.icon_fontsmall, drawable(settings, R.id.imageButtonFont));

        assertFalse(prefs("Wild").getBoolean("TextLarge", true));

        // Writing TextLarge and building a new MainActivity makes the static getFontLarge report
        // true, so the flag is read from preferences when the activity starts.
        prefs("Wild").edit().putBoolean("TextLarge", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.getFontLarge());
    }

    @Test
    public void aboutClosesWithBackAndExitClosesTheApp() {
        MainActivity main = App.main(2);
        About about = App.open(main, R.id.buttonInfo, About.class);
        // Back on About finishes only About. The "Beenden" button then finishes the main activity
        // itself.
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());
        App.click(main, "Beenden");
        assertTrue(main.isFinishing());
    }
}

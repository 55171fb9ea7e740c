/*
 * Robolectric tests for a course's learning screens: Wissen, Checklist, Quiz, Score, Statistik and
 * Tipp. Each screen is opened from MainActivity through App.open and checked through its views,
 * the course's SharedPreferences file and the quiz table in the database. Helpers look up string
 * arrays by name and backdate an activity's startTime so time booking needs no real waiting.
 * Others advance the main looper's clock for delayed steps and play a full quiz round while
 * keeping the per-category ratings the app should store. As read here, course 2 keeps its values
 * in the "grundlagen" file and course 0 in "verkauf".
 */
package com.pelvolio.wildskills;

import static com.pelvolio.wildskills.App.prefs;
import static com.pelvolio.wildskills.App.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private String[] array(String name) {
        // Resolves the array by name at run time so names like "cou2cat0wissen" can be built from
        // course and category numbers. A missing name gives id 0, and getStringArray then throws.
        return res.getStringArray(res.getIdentifier(name, "array", "com.pelvolio.wildskills"));
    }

    /** The page was opened this long ago: the activity keeps its start time in a field. */
    private static void openedSecondsAgo(Activity activity, int seconds) throws Exception {
        // getDeclaredField finds only fields declared by the activity's own class, so each screen
        // used here must declare startTime itself.
        java.lang.reflect.Field start = activity.getClass().getDeclaredField("startTime");
        start.setAccessible(true);
        // Moving the start back by the given seconds makes the next close book that many seconds
        // of reading.
        start.setLong(activity, System.currentTimeMillis() - seconds * 1000L);
    }

    private static View menuButton(Activity activity, int index) {
        // Menu buttons are the container's children in the order the screen added them.
        return ((ViewGroup) activity.findViewById(R.id.menuContainer)).getChildAt(index);
    }

    @Test
    public void wissenListsCategoriesOpensPagesAndBooksTimeOver5Seconds() throws Exception {
        MainActivity main = App.main(2);
        Wissen wissen = App.open(main, R.id.buttonWissen, Wissen.class);
        String[] categories = array("cou2categories");
        LinearLayout menu = wissen.findViewById(R.id.menuContainer);
        // Wissen shows one menu button per category of the course.
        assertEquals(categories.length, menu.getChildCount());
        assertEquals(categories[1], ((TextView) menuButton(wissen, 1).findViewById(R.id.wissenButtonHeadline)).getText());
        assertEquals(array("cou2descriptions")[1], ((TextView) menuButton(wissen, 1).findViewById(R.id.wissenButtonText)).getText());

        menuButton(wissen, 0).findViewById(R.id.imageViewWissenButton).performClick();
        String[] page = array("cou2cat0wissen");
        LinearLayout content = wissen.findViewById(R.id.linearLayoutWissen);
        // A page is an image view followed by text views. The asserts pin page[1] to child 1 and
        // page[5] to child 4.
        assertEquals(5, content.getChildCount());
        assertEquals(R.drawable.tipp2, shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(page[1], ((TextView) content.getChildAt(1)).getText());
        assertEquals(page[5], ((TextView) content.getChildAt(4)).getText());

        float small = ((TextView) content.getChildAt(2)).getTextSize();
        wissen.findViewById(R.id.imageButtonFont).performClick();
        // The large font is exactly 1.5 times the normal text size.
        assertEquals(small * 1.5f, ((TextView) content.getChildAt(2)).getTextSize(), 0.01);

        wissen.findViewById(R.id.back).performClick();
        // Closing at once books no time for category 0 and leaves the score at the value of a
        // freshly set up course.
        assertEquals(0, prefs("grundlagen").getLong("WissenTime0", 0));
        assertEquals(500.9f, prefs("grundlagen").getFloat("Score", 0), 0.01);

        menuButton(wissen, 3).findViewById(R.id.imageViewWissenButton).performClick();
        openedSecondsAgo(wissen, 60);
        wissen.findViewById(R.id.back).performClick();
        // Sixty backdated seconds book about 60000 ms under category 3 and raise the score by 10.
        // The checklist test's 30 s adds 5.
        assertEquals(60000, prefs("grundlagen").getLong("WissenTime3", 0), 500);
        assertEquals(510.9f, prefs("grundlagen").getFloat("Score", 0), 0.1);
        // Back from a page returns to the menu with every button present. Only a second back
        // finishes the screen.
        assertEquals(categories.length, ((LinearLayout) wissen.findViewById(R.id.menuContainer)).getChildCount());
        wissen.findViewById(R.id.back).performClick();
        assertTrue(wissen.isFinishing());
    }

    @Test
    public void checklistShowsOnlyCategoriesWithAListAndBooksTime() throws Exception {
        MainActivity main = App.main(0);
        Checklist checklist = App.open(main, R.id.buttonChecklist, Checklist.class);
        // Course 0 has a checklist in only two categories, and the second button belongs to
        // category 4.
        assertEquals(2, ((LinearLayout) checklist.findViewById(R.id.menuContainer)).getChildCount());
        assertEquals(array("cou0categories")[4], ((TextView) menuButton(checklist, 1).findViewById(R.id.wissenButtonHeadline)).getText());

        menuButton(checklist, 1).findViewById(R.id.imageViewWissenButton).performClick();
        ExpandableListView list = checklist.findViewById(R.id.expandableListViewChecklist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are the category's list names. Group 1's children come from "cou0cat4cl1".
        assertEquals(Arrays.asList(array("cou0cat4checklist")), Arrays.asList(adapter.getGroup(0), adapter.getGroup(1)));
        assertEquals(array("cou0cat4cl1").length, adapter.getChildrenCount(1));
        assertEquals(array("cou0cat4cl1")[0], adapter.getChild(1, 0));
        list.expandGroup(1);
        App.idle();
        assertTrue(list.isGroupExpanded(1));

        checklist.findViewById(R.id.imageButtonFont).performClick();
        assertEquals(R.drawable.icon_fontlarge, App.drawable(checklist, R.id.imageButtonFont));

        openedSecondsAgo(checklist, 30);
        checklist.findViewById(R.id.back).performClick();
        // Time is booked under the category index, 4, not under the menu position, 1, in course
        // 0's "verkauf" file.
        assertEquals(30000, prefs("verkauf").getLong("WissenTime4", 0), 500);
        assertEquals(505.9f, prefs("verkauf").getFloat("Score", 0), 0.1);
        assertEquals(2, ((LinearLayout) checklist.findViewById(R.id.menuContainer)).getChildCount());
    }

    private static void wait(int millis) {
        // Advances the looper's clock so delayed posts run without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Button> shownAnswers(Activity quiz) {
        List<Button> shown = new ArrayList<>();
        // Collects the visible answer buttons in id order. A question with fewer than five answers
        // hides the rest.
        for (int id : new int[]{R.id.buttonAnswer0, R.id.buttonAnswer1, R.id.buttonAnswer2, R.id.buttonAnswer3, R.id.buttonAnswer4}) {
            Button b = quiz.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) shown.add(b);
        }
        return shown;
    }

    private static int color(View v) {
        // Answer feedback is checked as a plain color background on the picked button.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Plays one round; answers wrong on the questions whose index is in wrong. Returns the tip
     * layers seen, by question index.
     */
    private List<Integer> playRound(Quiz quiz, String[] set, List<Integer> wrong, int[] rating) {
        // As this helper reads the set, each question takes 10 entries: 0 the question, 2 to 6 the
        // answers with 2 the right one, 7 the category and 8 the tip.
        List<Integer> tips = new ArrayList<>();
        quiz.findViewById(R.id.imageButtonStart).performClick();
        for (int n = 1; n <= 8; n++) {
            assertEquals("Frage " + n, shown(quiz, R.id.textViewHeadline));
            assertEquals(n + "/8", shown(quiz, R.id.textViewProgress));
            int q = 0;
            while (!set[q * 10].equals(shown(quiz, R.id.textViewQuestion))) q++;
            int category = Integer.parseInt(set[q * 10 + 7]);
            // Valid only when the caller has rated category 4 above the others, as the first quiz
            // test does.
            assertNotEquals("category 4 is rated highest", 4, category);
            List<String> answers = new ArrayList<>();
            for (int a = 2; a < 7; a++) if (!set[q * 10 + a].isEmpty()) answers.add(set[q * 10 + a]);
            List<Button> buttons = shownAnswers(quiz);
            assertEquals(answers.size(), buttons.size());
            Button pick = null;
            for (Button b : buttons) {
                assertTrue(answers.contains(b.getText().toString()));
                boolean right = b.getText().toString().equals(set[q * 10 + 2]);
                // Keeps the right button unless q is listed as wrong. Otherwise it keeps the last
                // wrong answer shown.
                if (right != wrong.contains(q)) pick = b;
            }
            pick.performClick();
            boolean right = !wrong.contains(q);
            // Tracks the rating change the app should make: +3 for a right answer, −2 for a wrong
            // one.
            rating[category] += right ? 3 : -2;
            assertEquals(quiz.getResources().getColor(right ? R.color.AndroidGreen : R.color.AndroidRed), color(pick));
            // After a second the feedback is over and the tip layer is either shown or not.
            // Closing it needs another 600 ms to hide.
            wait(1000);
            if (quiz.findViewById(R.id.relativeLayoutQuizTipp).getVisibility() == View.VISIBLE) {
                tips.add(q);
                assertEquals(set[q * 10 + 8], shown(quiz, R.id.textViewQuizTipp));
                App.click(quiz, "weiter");
                wait(600);
                assertEquals(View.INVISIBLE, quiz.findViewById(R.id.relativeLayoutQuizTipp).getVisibility());
            }
        }
        return tips;
    }

    @Test
    public void quizAsksTheLowestRatedCategoriesRatesAnswersAndBooksTheRound() {
        // Category 4 starts at 1100 while the rest default to 1000, so the quiz never picks it.
        prefs("grundlagen").edit().putInt("QuizC4", 1100).commit();
        MainActivity main = App.main(2);
        Quiz quiz = App.open(main, R.id.buttonQuiz, Quiz.class);
        String[] set = array("cou2Quiz");
        int[] rating = {1000, 1000, 1000, 1000, 1100};
        // question 4 has a tip, question 0 has none and fewer than five answers
        List<Integer> tips = playRound(quiz, set, Arrays.asList(0, 4, 6), rating);

        assertEquals(Arrays.asList(4), tips);
        // Stored ratings match the tracked ones, which default to 1000 for untouched categories.
        for (int c = 0; c < 5; c++) assertEquals(rating[c], prefs("grundlagen").getInt("QuizC" + c, 1000));
        assertEquals(1, prefs("grundlagen").getInt("QuizC2Right", 0));
        assertEquals(2, prefs("grundlagen").getInt("QuizC2Answered", 0));
        assertEquals(1, prefs("grundlagen").getInt("QuizAttempt", 0));
        // Five right answers at 3 points each raise the score by 15.
        assertEquals(500.9f + 3 * 5, prefs("grundlagen").getFloat("Score", 0), 0.1);
        DatabaseOperations db = new DatabaseOperations(quiz, "2");
        Cursor week = db.getQUIZEntry(db, MainActivity.getWeek());
        assertTrue(week.moveToFirst());
        // This week's row holds 5 right answers in column 1 and one round in column 2. After the
        // second, all-right round it reaches 5 + 8 = 13 and 2.
        assertEquals(5, week.getInt(1));
        assertEquals(1, week.getInt(2));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageButtonStart).getVisibility());

        ((Switch) quiz.findViewById(R.id.switchQuiz)).performClick();
        // The switch persists the tip setting, which the reopened quiz shows again below.
        assertTrue(prefs("grundlagen").getBoolean("QuizTipp", false));
        // With tips switched on, question 4's tip shows even though every answer is right.
        tips = playRound(quiz, set, Arrays.asList(), rating);
        assertEquals(Arrays.asList(4), tips);
        week = db.getQUIZEntry(db, MainActivity.getWeek());
        week.moveToFirst();
        assertEquals(13, week.getInt(1));
        assertEquals(2, week.getInt(2));

        quiz.findViewById(R.id.buttonBackQuiz).performClick();
        assertTrue(quiz.isFinishing());
        quiz = App.open(main, R.id.buttonQuiz, Quiz.class);
        assertTrue(((Switch) quiz.findViewById(R.id.switchQuiz)).isChecked());
        float small = ((TextView) quiz.findViewById(R.id.textViewQuestion)).getTextSize();
        quiz.findViewById(R.id.imageButtonFont).performClick();
        assertEquals(small * 1.5f, ((TextView) quiz.findViewById(R.id.textViewQuestion)).getTextSize(), 0.01);
    }

    @Test
    public void quizRoundEndsWhenTheWeakestCategoriesHoldFewerThanEightQuestions() {
        // long practice left categories 0 and 1 on the same low rating; with 2 and 3 they
        // hold 6 questions
        prefs("grundlagen").edit().putInt("QuizC0", 100).putInt("QuizC1", 100).commit();
        Quiz quiz = App.open(App.main(2), R.id.buttonQuiz, Quiz.class);
        String[] set = array("cou2Quiz");
        quiz.findViewById(R.id.imageButtonStart).performClick();
        int asked = 0;
        // Answers right until the start button reappears, capped at 9 passes so a round that never
        // ends cannot loop forever.
        for (; asked < 9 && quiz.findViewById(R.id.imageButtonStart).getVisibility() != View.VISIBLE; asked++) {
            int q = 0;
            while (!set[q * 10].equals(shown(quiz, R.id.textViewQuestion))) q++;
            for (Button b : shownAnswers(quiz)) if (b.getText().toString().equals(set[q * 10 + 2])) b.performClick();
            wait(1000);
        }
        // The round stops after the six available questions but still counts as one attempt.
        assertEquals(6, asked);
        assertEquals(1, prefs("grundlagen").getInt("QuizAttempt", 0));
    }

    @Test
    public void scoreShowsItsBandAndSortsCategoriesAfterAQuiz() {
        prefs("grundlagen").edit().putFloat("Score", 700f).commit();
        MainActivity main = App.main(2);
        Score score = App.open(main, R.id.buttonScore, Score.class);
        assertEquals("700", shown(score, R.id.textViewScoreValue));
        // A score of 700 shows the fourth large band image and hides the third.
        assertEquals(View.VISIBLE, score.findViewById(R.id.imageViewScoreLarge4).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.imageViewScoreLarge3).getVisibility());
        String none = res.getString(R.string.scoreDescription5);
        // With no quiz attempts the first list holds only the scoreDescription5 text.
        assertEquals(res.getString(R.string.scoreDescription2) + none, shown(score, R.id.textViewScoreText1));

        String[] c = array("cou2categories");
        // Sets one attempt with right rates of 90, 60, 20 and 50 percent for categories 0 to 3.
        // Categories 2 and 3 also get study time.
        prefs("grundlagen").edit().putInt("QuizAttempt", 1)
                .putInt("QuizC0Right", 9).putInt("QuizC0Answered", 10)
                .putInt("QuizC1Right", 6).putInt("QuizC1Answered", 10)
                .putInt("QuizC2Right", 2).putInt("QuizC2Answered", 10).putLong("WissenTime2", 480000L * 40)
                .putInt("QuizC3Right", 5).putInt("QuizC3Answered", 10).putLong("WissenTime3", 480000L * 5)
                .putLong("ProfilUpdate", new java.util.GregorianCalendar(2026, 2, 5).getTimeInMillis()).commit();
        score = App.open(main, R.id.buttonScore, Score.class);
        // The header shows the stored ProfilUpdate time as dd.MM.yyyy.
        assertTrue(shown(score, R.id.textViewScoreText0).contains("05.03.2026"));
        // Category 0 at 90 % lands in the first list and categories 1 and 3 in the second.
        // Category 2 at 20 % lands in the last list despite its long study time.
        assertEquals(res.getString(R.string.scoreDescription2) + "\n- " + c[0], shown(score, R.id.textViewScoreText1));
        assertEquals(res.getString(R.string.scoreDescription3) + "\n- " + c[1] + "\n- " + c[3], shown(score, R.id.textViewScoreText2));
        assertEquals(res.getString(R.string.scoreDescription4) + "\n- " + c[2], shown(score, R.id.textViewScoreText3));
        score.findViewById(R.id.imageButtonFont).performClick();
        assertEquals(R.drawable.icon_fontlarge, App.drawable(score, R.id.imageButtonFont));
    }

    @Test
    public void statistikShowsWeeklyBarsQuizResultsAndStudyTime() {
        MainActivity main = App.main(2);
        DatabaseOperations db = new DatabaseOperations(main, "2");
        db.updateQUIZ(db, MainActivity.getWeek(), 6);
        db.updateQUIZ(db, MainActivity.getWeek(), 4);
        db.updateQUIZ(db, MainActivity.getWeek(-7), 3);
        prefs("grundlagen").edit().putInt("QuizAttempt", 3).putInt("TippCount", 7)
                .putInt("QuizC1Right", 2).putInt("QuizC1Answered", 3)
                .putLong("WissenTime0", 3725000L).putLong("WissenTime4", 60000L).commit();
        Statistik statistik = App.open(main, R.id.buttonStatistic, Statistik.class);

        // The two updates in the current week add to 6 + 4 = 10 for bar 0, drawn 50 px tall. Last
        // week's 3 fills bar 1.
        assertEquals("10", shown(statistik, R.id.textViewBar0));
        assertEquals(50, statistik.findViewById(R.id.imageViewBar0).getLayoutParams().height);
        assertEquals("3", shown(statistik, R.id.textViewBar1));
        assertEquals("ANZAHL TIPP DES TAGES: 7", shown(statistik, R.id.textViewStatistikTipp));
        assertEquals("APP IN VERWENDUNG SEIT: " + android.text.format.DateFormat.format("dd.MM.yyyy",
                prefs("Wild").getLong("InstallDate", 0)), shown(statistik, R.id.textViewStatistikInstalled));

        ViewGroup quiz = statistik.findViewById(R.id.QuizContainer);
        // Child 0 is the attempts header and category c sits at child c+1.
        assertEquals(6, quiz.getChildCount());
        assertEquals("QUIZ VERSUCHE GESAMT: 3", ((TextView) quiz.getChildAt(0).findViewById(R.id.textViewStatistikQuizHeadline)).getText());
        // Category 1 has 2 of 3 right: 2 × 100 / 3 truncates to 66 %, and wrong is shown as 100 −
        // 66 = 34 %.
        assertEquals("Richtig: 2 (66%)   Falsch: 1 (34%)", ((TextView) quiz.getChildAt(2).findViewById(R.id.textViewStatistikQuizResult)).getText());
        // Total time is 3725000 + 60000 = 3785000 ms = 3785 s, shown as 01:03:05.
        assertEquals("LERNZEIT GESAMT: 01:03:05", shown(statistik, R.id.textViewStatistikWissenHeadline));
        ViewGroup wissen = statistik.findViewById(R.id.WissenContainer);
        // Study-time children have no header, so child 4 is category 4, and 60000 ms shows as
        // 00:01:00.
        assertEquals(array("cou2categories")[4] + ":\n00:01:00", ((TextView) wissen.getChildAt(4).findViewById(R.id.textViewStatistikWissenCategory)).getText());

        statistik.findViewById(R.id.imageButtonFont).performClick();
        assertEquals(R.drawable.icon_fontlarge, App.drawable(statistik, R.id.imageButtonFont));
    }

    @Test
    public void tippInTheAppAdvancesOnlyAfter19Hours() {
        MainActivity main = App.main(2);
        String[] tipps = array("cou2tdt");
        Tipp tipp = App.open(main, R.id.buttonTipp, Tipp.class);
        // The first tip opened shows index 15 modulo the array length, counts one tip and adds 15
        // to the score.
        assertEquals(tipps[15 % tipps.length], shown(tipp, R.id.textViewTipp));
        assertEquals(R.drawable.tipp2, App.drawable(tipp, R.id.imageViewTipp));
        assertEquals(1, prefs("grundlagen").getInt("TippCount", 0));
        assertEquals(500.9f + 15, prefs("grundlagen").getFloat("Score", 0), 0.1);
        tipp.findViewById(R.id.back).performClick();
        assertTrue(tipp.isFinishing());

        tipp = App.open(main, R.id.buttonTipp, Tipp.class);
        // Reopening within the waiting time shows the same tip and does not count it again.
        assertEquals(tipps[15 % tipps.length], shown(tipp, R.id.textViewTipp));
        assertEquals(1, prefs("grundlagen").getInt("TippCount", 0));

        prefs("grundlagen").edit().putLong("TippTime", System.currentTimeMillis() - 20 * 3600000L).commit();
        tipp = App.open(main, R.id.buttonTipp, Tipp.class);
        // With TippTime moved 20 hours back the next tip shows index 30 modulo the length, and the
        // count reaches 2.
        assertEquals(tipps[30 % tipps.length], shown(tipp, R.id.textViewTipp));
        assertEquals(2, prefs("grundlagen").getInt("TippCount", 0));
    }
}

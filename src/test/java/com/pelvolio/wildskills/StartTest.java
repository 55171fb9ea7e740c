/*
 * Checks that the launcher entry opens MainActivity with the course at index 2 of courseNames as
 * the current course and the activation prompt visible in a fresh state.
 */
package com.pelvolio.wildskills;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchIntentShowsFreeCourseAndActivationPrompt() throws Exception {
        Activity activity = Start.launch();
        assertEquals(MainActivity.class, activity.getClass());
        assertEquals(activity.getResources().getStringArray(R.array.courseNames)[2],
                ((TextView) activity.findViewById(R.id.textViewMainCourse)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewActivation).getVisibility());
    }
}

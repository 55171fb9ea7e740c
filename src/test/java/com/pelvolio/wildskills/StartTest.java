package com.pelvolio.wildskills;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchIntentShowsFreeCourseAndActivationPrompt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(context.getResources().getStringArray(R.array.courseNames)[2],
                ((TextView) activity.findViewById(R.id.textViewMainCourse)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewActivation).getVisibility());
    }
}

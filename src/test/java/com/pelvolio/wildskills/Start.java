/*
 * Launches the app through its launch intent under Robolectric and prints the visible text of the
 * first screen to standard output. StartTest reuses launch to check the same entry point.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints its first screen. Run it with
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the activity that the package manager names as the app's launcher. */
    static Activity launch() throws Exception {
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming an activity.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded and narrowed to Activity so that buildActivity can
        // start it with the same intent.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launch).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Gestartet: " + activity.getClass().getSimpleName());
        print(activity, activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and skips any view that is not shown, along with its
     * children. A TextView with text prints it, in brackets for buttons. An ImageButton prints its
     * resource entry name in brackets, since it has no text. Other groups recurse, and leaves or
     * empty text views print nothing.
     */
    private static void print(Activity activity, View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? "]" : ""));
        } else if (view instanceof ImageButton) {
            System.out.println("[" + activity.getResources().getResourceEntryName(view.getId()) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(activity, ((ViewGroup) view).getChildAt(i));
        }
    }
}

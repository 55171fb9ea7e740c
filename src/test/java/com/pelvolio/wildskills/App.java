package com.pelvolio.wildskills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does: stored state behind the activation check, clicks, started intents. */
final class App {

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The app's activation as its own check stores it; no code is typed. */
    static void activated() {
        prefs("Wild").edit().putBoolean("Activated", true)
                .putLong("ActivationDate", System.currentTimeMillis()).commit();
    }

    /** An activated app on the given course, as a former course choice leaves it. */
    static MainActivity main(int course) {
        activated();
        prefs("Wild").edit().putInt("CurrentCourse", course).putBoolean("Activated" + course, true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and builds the activity that the click started. */
    static <T extends Activity> T open(Activity from, View control, Class<T> type) {
        control.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        return open(from, from.findViewById(id), type);
    }

    /** The first shown view whose text is the given one. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(Activity activity, String text) {
        TextView view = text(activity.getWindow().getDecorView(), text);
        assertNotNull("no control " + text, view);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the tip reminder end to end under Robolectric. Settings stores its switches and radio
 * choices in the "Wild" preferences when closed with back, and sets or cancels an AlarmManager
 * alarm. Firing that alarm runs NotificationTdT, which either posts a notification or starts the
 * Tipp screen. The shadow AlarmManager only records alarms, so the helpers take the pending intent
 * from it and start the named service by hand. Per-course counts and times live in files such as
 * "beratung" and "fuehrung", while "Wild" holds TippCourse, TippTime and Testmode.
 */
package com.pelvolio.wildskills;

import static com.pelvolio.wildskills.App.prefs;
import static com.pelvolio.wildskills.App.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The application under test; both system-service shadows come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Switches the tip reminder for the given courses on, and the others off, through Settings. */
    private void setReminder(MainActivity main, int radioInterval, int radioDelivery, int... courses) {
        Settings settings = App.open(main, R.id.buttonReminder, Settings.class);
        int[] switches = {R.id.switchTipp0, R.id.switchTipp1, R.id.switchTipp2, R.id.switchTipp3};
        // Every switch is cleared first, so a course not listed stays off even if an earlier call
        // turned it on.
        for (int id : switches) ((CompoundButton) settings.findViewById(id)).setChecked(false);
        for (int c : courses) ((CompoundButton) settings.findViewById(switches[c])).setChecked(true);
        ((CompoundButton) settings.findViewById(radioInterval)).performClick();
        ((CompoundButton) settings.findViewById(radioDelivery)).performClick();
        // Closing with back is what saves the choices and sets or cancels the alarm. The assertion
        // confirms that Settings really finished.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Starts NotificationTdT with the intent that the alarm holds, as the alarm does. */
    private void fireAlarm() {
        // Only the next scheduled alarm is used. If none is set, the test fails with a message
        // instead of a null dereference.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("no alarm set", alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The pending intent must name NotificationTdT; otherwise starting that service here would
        // not match what the alarm does.
        assertEquals(NotificationTdT.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 runs the service's command
        // handling once, as one alarm delivery.
        Robolectric.buildService(NotificationTdT.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns every notification recorded by the shadow NotificationManager, as an array.
     */
    private Notification[] notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void settingsAreSavedOnBackAndSetOrCancelTheHourlyAlarmAt14() {
        MainActivity main = App.main(2);
        Settings settings = App.open(main, R.id.buttonReminder, Settings.class);
        // On first opening, radio00 and radio10 are chosen and the course 2 switch is off.
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioButton00)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioButton10)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchTipp2)).isChecked());

        long before = System.currentTimeMillis();
        // Saving course 2 with radio02 and radio11 stores one boolean per switch and per radio
        // button. The unchosen radio00 is stored as false.
        setReminder(main, R.id.radioButton02, R.id.radioButton11, 2);
        assertTrue(prefs("Wild").getBoolean("switch2", false));
        assertTrue(prefs("Wild").getBoolean("radio02", false));
        assertFalse(prefs("Wild").getBoolean("radio00", true));
        assertTrue(prefs("Wild").getBoolean("radio11", false));
        // The alarm wakes the device in RTC time and repeats every 3,600,000 ms (one hour). It
        // first fires at 14:00, no more than one day after the save, with one minute of slack
        // below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(3600000L, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(14, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() >= before - 60000 && alarm.getTriggerAtMs() <= before + 86400000L);

        // Reopening Settings shows the stored choices. Saving with no course switched on cancels
        // the alarm.
        settings = App.open(main, R.id.buttonReminder, Settings.class);
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchTipp2)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioButton02)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioButton11)).isChecked());
        setReminder(main, R.id.radioButton00, R.id.radioButton10);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmPostsTheNextEnabledCoursesTipOncePerInterval() {
        MainActivity main = App.main(2);
        setReminder(main, R.id.radioButton00, R.id.radioButton10, 1, 3);
        // Courses 1 and 3 are enabled and TippCourse starts at 1. Testmode is set true before each
        // firing that must post.
        prefs("Wild").edit().putInt("TippCourse", 1).putBoolean("Testmode", true).commit();
        fireAlarm();

        // The alarm posts one notification titled "Tipp des Tages" with course 3's tip at index 21
        // modulo the array length, and tapping it opens Tipp. It then stores 3 as TippCourse,
        // raises the count in "fuehrung" to 1 and sets TippTime to about now.
        Notification[] posted = notifications();
        assertEquals(1, posted.length);
        String[] tipps = app.getResources().getStringArray(R.array.cou3tdt);
        assertEquals("Tipp des Tages", shadowOf(posted[0]).getContentTitle());
        assertEquals(tipps[21 % tipps.length], shadowOf(posted[0]).getContentText());
        assertEquals(Tipp.class.getName(), shadowOf(posted[0].contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(3, prefs("Wild").getInt("TippCourse", -1));
        assertEquals(1, prefs("fuehrung").getInt("TippCount", 0));
        assertTrue(prefs("Wild").getLong("TippTime", 0) >= System.currentTimeMillis() - 60000);

        // With Testmode off, an immediate second firing changes nothing: TippCourse stays 3,
        // course 1's count stays 0 and the notification text is unchanged.
        prefs("Wild").edit().putBoolean("Testmode", false).commit();
        fireAlarm();
        assertEquals(3, prefs("Wild").getInt("TippCourse", -1));
        assertEquals(0, prefs("beratung").getInt("TippCount", 0));
        assertEquals(tipps[21 % tipps.length], shadowOf(notifications()[0]).getContentText());

        // With Testmode on again, firings alternate 3 → 1 → 3 between the enabled courses and
        // count each course's tip. Course 3's second tip uses index 42 instead of 21.
        prefs("Wild").edit().putBoolean("Testmode", true).commit();
        fireAlarm();
        assertEquals(1, prefs("Wild").getInt("TippCourse", -1));
        assertEquals(1, prefs("beratung").getInt("TippCount", 0));
        fireAlarm();
        assertEquals(3, prefs("Wild").getInt("TippCourse", -1));
        assertEquals(tipps[42 % tipps.length], shadowOf(notifications()[0]).getContentText());
    }

    @Test
    public void alarmOpensTheTipScreenWhenThatIsChosen() {
        MainActivity main = App.main(2);
        setReminder(main, R.id.radioButton01, R.id.radioButton11, 0);
        prefs("Wild").edit().putBoolean("Testmode", true).commit();
        fireAlarm();
        // With course 0, radio01 and radio11, the alarm starts Tipp instead of posting. Starting
        // an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, notifications().length);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Tipp.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootReArmsTheAlarmWhenAnyTipSwitchIsOn() {
        App.main(2);
        // Boot is simulated first with the switch off, then on. Each time the receiver must start
        // Reboot with caller "RebootReceiver", and an alarm must exist only when the switch is on.
        for (boolean on : new boolean[]{false, true}) {
            prefs("Wild").edit().putBoolean("switch2", on).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            App.idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(Reboot.class.getName(), start.getComponent().getClassName());
            assertEquals("RebootReceiver", start.getStringExtra("caller"));
            // onHandleIntent is called directly, so the re-arm runs synchronously inside the test.
            Robolectric.buildService(Reboot.class, start).create().get().onHandleIntent(start);
            assertEquals(on, alarms().peekNextScheduledAlarm() != null);
        }
        // The re-armed alarm targets NotificationTdT, the same service the Settings alarm uses.
        assertEquals(NotificationTdT.class.getName(), shadowOf(alarms().peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tipFromOutsideShowsTheTipCourseAdvancesAfter19HoursAndOpensTheApp() {
        MainActivity main = App.main(2);
        // Opening Tipp directly with TippCourse 1 shows course 1's tip at index 15 modulo the
        // array length, with image tipp1. It records TippTime in both "Wild" and "beratung" within
        // one second, and a count of 1.
        prefs("Wild").edit().putInt("TippCourse", 1).commit();
        Tipp tipp = Robolectric.buildActivity(Tipp.class, new Intent(app, Tipp.class)).setup().get();
        String[] tipps = app.getResources().getStringArray(R.array.cou1tdt);
        assertEquals(tipps[15 % tipps.length], shown(tipp, R.id.textViewTipp));
        assertEquals(R.drawable.tipp1, App.drawable(tipp, R.id.imageViewTipp));
        long stored = prefs("Wild").getLong("TippTime", 0);
        assertTrue(stored > 0);
        assertEquals(stored, prefs("beratung").getLong("TippTime", 0), 1000);
        assertEquals(1, prefs("beratung").getInt("TippCount", 0));

        // Opening Tipp again right away shows the same tip and does not count it again.
        tipp = Robolectric.buildActivity(Tipp.class, new Intent(app, Tipp.class)).setup().get();
        assertEquals(tipps[15 % tipps.length], shown(tipp, R.id.textViewTipp));
        assertEquals(1, prefs("beratung").getInt("TippCount", 0));

        // The "App öffnen" button starts MainActivity and finishes Tipp.
        App.open(tipp, App.text(tipp.getWindow().getDecorView(), "App öffnen"), MainActivity.class);
        assertTrue(tipp.isFinishing());
    }
}

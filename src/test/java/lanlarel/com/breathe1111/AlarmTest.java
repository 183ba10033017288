/*
 * Tests the daily reminder. The alarm is set for the stored AM or PM choice. A fired alarm starts
 * AlarmReadyService through a wakeful start and schedules the next alarm, and clock and time zone
 * changes reschedule it. The service posts a notification with the stored title, text and tone,
 * and the wake-up screen sets its window flags and finishes. assertOnlyAlarmAt checks that exactly
 * one RTC_WAKEUP alarm aimed at AlarmReceiver exists and that it fires at the given hour, at 11
 * minutes and 11 seconds, in the default time zone.
 */
package lanlarel.com.breathe1111;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager.LayoutParams;
import java.util.Calendar;
import java.util.List;
import lanlarel.com.breathe1111.Service.Alarm;
import lanlarel.com.breathe1111.Service.AlarmReadyService;
import lanlarel.com.breathe1111.Service.AlarmReceiver;
import lanlarel.com.breathe1111.UserData.UserPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this shadow always belongs to the application
     * of the current test.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void assertOnlyAlarmAt(int hour) {
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        // Exactly one alarm means rescheduling replaced the earlier alarm instead of adding
        // another.
        assertEquals(1, all.size());
        assertEquals(AlarmManager.RTC_WAKEUP, all.get(0).type);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(all.get(0).operation).getSavedIntent().getComponent().getClassName());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(all.get(0).triggerAtTime);
        // The fields are joined without padding, so PMON expects 23:11:11 and AMON 11:11:11.
        assertEquals(hour + ":11:11", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
    }

    @Test
    public void firedAlarmStartsWakefulServiceAndSchedulesNext() {
        UserPreference.setUserPerferedTime(UserPreference.PMON, app);
        new Alarm(app).setupAlarm();
        // Firing the next scheduled alarm sends its broadcast to AlarmReceiver, which runs when
        // the main looper is idled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmReadyService.class.getName(), started.getComponent().getClassName());
        // The wakelockid extra is added by a wakeful service start, so the receiver held a wake
        // lock for the service.
        assertTrue(started.hasExtra("android.support.content.wakelockid"));
        // The fired alarm is gone, and one at 23:11:11 takes its place.
        assertOnlyAlarmAt(23);
    }

    @Test
    public void clockOrZoneChangeReschedulesPerStoredChoice() {
        UserPreference.setUserPerferedTime(UserPreference.AMON, app);
        // No alarm is set up first, so the broadcast alone must schedule one from the stored
        // choice.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertOnlyAlarmAt(11);
        UserPreference.setUserPerferedTime(UserPreference.PMON, app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertOnlyAlarmAt(23);
    }

    @Test
    public void reminderNotificationHasStoredTextToneAndTapIntent() throws Exception {
        UserPreference.setTitle(app, "Pause");
        UserPreference.setMessage(app, "Breathe in");
        String[] tones = {UserPreference.TakeBreathTone, UserPreference.MakeWishTone, UserPreference.LetitGoneTone};
        int[] sounds = {R.raw.takeabreath, R.raw.makeawish, R.raw.letitgo};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        Notification n = null;
        for (int i = 0; i < tones.length; i++) {
            UserPreference.setUserPerferedRingTone(tones[i], app);
            // Clearing notifications first makes the wait below find the one posted by this start,
            // not by the previous loop.
            manager.cancelAll();
            // Each start gets a new start id, as repeated starts get from Android.
            Robolectric.buildService(AlarmReadyService.class, new Intent()).create().startCommand(0, i + 1);
            // The notification appears only after startCommand has returned, so this polls for its
            // id for at most 10 s (10_000_000_000 ns).
            for (long end = System.nanoTime() + 10_000_000_000L; (n = nm.getNotification(124439431)) == null && System.nanoTime() < end; ) {
                Thread.sleep(50);
            }
            // Each stored tone must map to its raw resource, given as an android.resource uri
            // built from the package and the resource id.
            assertEquals(Uri.parse("android.resource://lanlarel.com.breathe1111/" + sounds[i]), n.sound);
        }
        // Title and text are checked on the last notification only, since the loop changes only
        // the tone.
        assertEquals("Pause", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Breathe in", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens MainActivity with fromNotification set.
        assertTrue(tap.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void wakeUpScreenSetsFlagsAndFinishes() {
        // Only create runs, so the flags must be set and finish called within onCreate.
        WakeUpScreenActivity a = Robolectric.buildActivity(WakeUpScreenActivity.class).create().get();
        int flags = LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_FULLSCREEN;
        // Masking with the same flags checks that all four are set and ignores any others.
        assertEquals(flags, a.getWindow().getAttributes().flags & flags);
        assertTrue(a.isFinishing());
    }
}

/*
 * Checks MainActivity's settings sheet, sound choice and reminder-time choice under Robolectric,
 * and holds the static server, app() and launch() helpers that HomeMessageTest imports. Each
 * choice is persisted through UserPreference and checked again by relaunching a new activity.
 * Analytics screen views are detected from log lines under the "GoogleAnalytics" tag.
 */
package lanlarel.com.breathe1111;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lanlarel.com.breathe1111.UserData.UserPreference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package-visible and non-final, so other test classes can replace it with a server over
     * different data.
     */
    static StandInServer server;

    @BeforeClass public static void startServer() throws Exception { server = StandInServer.start(); }
    @AfterClass public static void stopServer() { server.stop(); }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static MainActivity launch() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "lanlarel.com.breathe1111.FacebookInitProvider");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock by two seconds and runs everything that becomes due in that
     * time.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    static TextView view(MainActivity a, int id) { return (TextView) a.findViewById(id); }

    static int sheet(MainActivity a) { return BottomSheetBehavior.from(a.findViewById(R.id.bottom_setting)).getState(); }

    /**
     * Matches any logged line ending in ": " followed by the screen name, so "Home View" does not
     * also match "Settings View".
     */
    static boolean logged(String screen) {
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.endsWith(": " + screen));
    }

    @Test
    public void firstLaunchShowsSettingsOnce() {
        MainActivity a = launch();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(a));
        // The first launch clears the first-time flag, which is why the relaunch below leaves the
        // sheet hidden.
        assertFalse(UserPreference.getIsFirstTIME(app()));
        assertTrue(logged("Home View"));
        a = launch();
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(a));
    }

    @Test
    public void gearOpensAndDoneClosesSettings() {
        UserPreference.setFirstTime(app());
        MainActivity a = launch();
        // Confirms the settings screen is logged only by the gear click, not by launch.
        assertFalse(logged("Settings View"));
        a.findViewById(R.id.setting).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(a));
        assertTrue(logged("Settings View"));
        a.findViewById(R.id.DoneButton).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet(a));
    }

    @Test
    public void soundChoiceSelectsStoresAndPlays() {
        // Three parallel arrays: index i pairs a button with its raw sound and the tone value
        // stored for it.
        int[] buttons = {R.id.TakeBreath, R.id.MakeWish, R.id.LetGo};
        int[] sounds = {R.raw.tibetvoicebowl, R.raw.tibetbhajani, R.raw.sitartampuravoice};
        String[] tones = {UserPreference.TakeBreathTone, UserPreference.MakeWishTone, UserPreference.LetitGoneTone};
        for (int s : sounds) {
            // Registers a 500 ms media info for each raw resource URI so the shadow MediaPlayer
            // can load and start these sounds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + s),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every shadow player as it is created, so the last element is the player started
        // by the latest click.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        MainActivity a = launch();
        // Clicks run from LetGo back to TakeBreath, so each click moves the selection away from
        // the previous pick. Only the clicked button may be selected and coloured with the
        // background colour; the others stay white.
        for (int i = 2; i >= 0; i--) {
            a.findViewById(buttons[i]).performClick();
            for (int j = 0; j < 3; j++) {
                TextView b = view(a, buttons[j]);
                assertEquals(i == j, b.isSelected());
                assertEquals(ContextCompat.getColor(app(), i == j ? R.color.background : R.color.white), b.getCurrentTextColor());
            }
            assertEquals(tones[i], UserPreference.getUserPerferedRingTone(app()));
            ShadowMediaPlayer played = players.get(players.size() - 1);
            assertEquals(sounds[i], played.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        }
    }

    @Test
    public void reminderTimeSetsLabelChoiceAndAlarm() {
        int[] buttons = {R.id.offButton, R.id.amOnButton, R.id.pmOnButton, R.id.BothOnButton};
        String[] prefs = {UserPreference.BOTHOFF, UserPreference.AMON, UserPreference.PMON, UserPreference.BOTHON};
        // Every case gets its own launch, and off is tested straight after AM, so off must clear
        // an alarm that was just set.
        for (int i : new int[] {1, 0, 2, 3}) {
            MainActivity a = launch();
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            // Minutes since midnight; for example, 14:05 gives 845.
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            // && binds tighter than ||, so only the "both" case depends on the clock. It expects
            // PM from 11:11 (671) to 23:11 (1391) inclusive; at 845 the label is PM.
            boolean pmNext = i == 2 || i == 3 && minute >= 11 * 60 + 11 && minute <= 23 * 60 + 11;
            String label = app().getString(i == 0 ? R.string.both_off : pmNext ? R.string.reminder_time_pm : R.string.reminder_time_am);
            a.findViewById(buttons[i]).performClick();
            assertEquals(prefs[i], UserPreference.getUserPerferedTime(app()));
            assertEquals(label, view(a, R.id.ReminderTime).getText().toString());
            ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            if (i == 0) {
                assertNull(alarm);
            } else {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                c.setTimeInMillis(alarm.triggerAtTime);
                if (i != 3) assertEquals(i == 1 ? 11 : 23, c.get(Calendar.HOUR_OF_DAY));
                // Calendar.HOUR is the 12-hour field, so the "both" alarm may be 11:11:11 in
                // either half of the day.
                assertTrue(c.get(Calendar.HOUR) == 11 && c.get(Calendar.MINUTE) == 11 && c.get(Calendar.SECOND) == 11);
                long ahead = alarm.triggerAtTime - now;
                // The alarm must be more than a minute ahead, and less than 12 h (both) or 24 h
                // (one) plus 61 s ahead. For example, an AM alarm set at 23:00 is 12 h 11 m 11 s
                // ahead.
                assertTrue(ahead > 60_000 && ahead < (i == 3 ? 12 : 24) * 3_600_000L + 61_000);
            }
            // A new activity must restore both the selected button and the label from the stored
            // preference.
            MainActivity again = launch();
            for (int j = 0; j < 4; j++) assertEquals(i == j, again.findViewById(buttons[j]).isSelected());
            assertEquals(label, view(again, R.id.ReminderTime).getText().toString());
        }
    }
}

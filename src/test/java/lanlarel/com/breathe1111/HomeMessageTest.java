/*
 * Checks that the home screen's notification message shows the "copy" text served from
 * homepage_api.json, and switches to a fixed warning once notifications are turned off for the
 * app. It also checks that the reminder title and message in UserPreference come from
 * notifications.json when that file has entries, and stay at the bundled string resources when it
 * is absent or empty. The server, launch() and app() helpers are shared with MainActivityTest
 * through static imports. Expected values are read straight from the JSON files in the folder
 * named by the standin.data system property.
 */
package lanlarel.com.breathe1111;

import static lanlarel.com.breathe1111.MainActivityTest.app;
import static lanlarel.com.breathe1111.MainActivityTest.launch;
import static lanlarel.com.breathe1111.MainActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import lanlarel.com.breathe1111.UserData.UserPreference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMessageTest {
    /**
     * The system property must be set by the build; without it new File(null) throws
     * NullPointerException when the class loads.
     */
    static final File DATA = new File(System.getProperty("standin.data"));
    /**
     * shown() compares for exact equality, so this must match the app's warning text character for
     * character.
     */
    static final String WARNING = "***Notifications must be turned ON for app in order for app to work properly***";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void startServer() throws Exception { MainActivityTest.startServer(); }
    @AfterClass public static void stopServer() { MainActivityTest.stopServer(); }

    /**
     * Expects a JSON array: returns the key's string value from element 0, and throws if the array
     * is empty or that key is absent.
     */
    static String first(String file, String key) throws Exception {
        return json(file).getAsJsonArray().get(0).getAsJsonObject().get(key).getAsString();
    }

    static JsonElement json(String file) throws Exception {
        return new Gson().fromJson(Files.readString(new File(DATA, file).toPath()), JsonElement.class);
    }

    /**
     * Launches a new activity and then, up to 200 times, runs the main looper and sleeps 50 ms
     * until the text matches, so the wait lasts about 10 s. It returns the final text even on
     * timeout, so the caller's assertEquals reports what was actually shown.
     */
    static String shown(String expected) throws Exception {
        TextView message = (TextView) launch().findViewById(R.id.notification_message);
        for (int i = 0; i < 200 && !message.getText().toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return message.getText().toString();
    }

    @Test
    public void homeShowsBackendMessageOrWarning() throws Exception {
        String copy = first("homepage_api.json", "copy");
        assertEquals(copy, shown(copy));
        // Only the next launch inside shown() sees notifications disabled; the first launch above
        // ran with them enabled.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(WARNING, shown(WARNING));
    }

    @Test
    public void reminderTextComesFromBackend() throws Exception {
        // The result is ignored; the call only launches the activity and waits until the home copy
        // arrives before the preferences are read.
        shown(first("homepage_api.json", "copy"));
        boolean found = false;
        for (JsonElement n : json("notifications.json").getAsJsonArray()) {
            JsonObject o = n.getAsJsonObject();
            // Title and message must both match within the same entry, and OR-ing over all entries
            // lets any single entry satisfy the check.
            found |= o.get("title").getAsString().equals(UserPreference.getTitle(app()))
                    && o.get("notification").getAsString().equals(UserPreference.getMessage(app()));
        }
        assertTrue(found);
    }

    @Test
    public void bundledReminderTextStaysWithoutMessages() throws Exception {
        File data = tmp.newFolder();
        Files.copy(new File(DATA, "homepage_api.json").toPath(), new File(data, "homepage_api.json").toPath());
        // On the null pass no notifications.json exists at all; on the second pass it holds an
        // empty array. The order matters because once the file is written it stays for any later
        // pass.
        for (String notifications : new String[] {null, "[]"}) {
            if (notifications != null) Files.writeString(new File(data, "notifications.json").toPath(), notifications);
            // Assigning through the static import replaces MainActivityTest.server, so the class's
            // stopServer stops whichever server is running.
            server.stop();
            server = StandInServer.start(data, tmp.newFolder());
            shown(first("homepage_api.json", "copy"));
            assertEquals(app().getString(R.string.push_title), UserPreference.getTitle(app()));
            assertEquals(app().getString(R.string.push_content), UserPreference.getMessage(app()));
        }
        // Restores the default server over the normal data for the tests that follow.
        server.stop();
        server = StandInServer.start();
    }
}

/*
 * Drives MainActivity's buttons and launch extras under Robolectric and checks what the activity
 * starts: WebActivity pages, share intents, and the location form it posts to the StandInServer.
 * next() reads started intents, and loadedPage() builds the started WebActivity to read its URL.
 * Timing of the activity's background fetches is controlled by queueing extra AsyncTasks behind
 * them: awaitFetches waits until they have run, and a gated task holds them back. Posted locations
 * are observed as numbered JSON files under the standin.received folder.
 */
package lanlarel.com.breathe1111;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {
    private static final String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Each received location post appears here as "<n>.json"; lastReceived() finds the highest n.
     */
    private static final File RECEIVED = new File(System.getProperty("standin.received"), "location");
    /**
     * A separate server from MainActivityTest.server, started and stopped once for this class.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Intent home() {
        return new Intent(app, MainActivity.class);
    }

    /**
     * Registers the Facebook init provider under its authority before the activity is built, and
     * grants INTERNET. setup() then takes the activity through create, start and resume.
     */
    private MainActivity launch(Intent intent) {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "lanlarel.com.breathe1111.FacebookInitProvider");
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The newest started activity other than the permission dialog. */
    private Intent next() {
        Intent started;
        // getNextStartedActivity removes each intent it returns, so the loop consumes any
        // permission-request intents and returns null once none are left.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()));
        return started;
    }

    /** Queued behind the activity's fetches (AsyncTasks run one at a time); runs until the gate opens. */
    private static AsyncTask<Void, Void, Void> queued(CountDownLatch gate) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    // The 10 s bound means a gate that is never opened delays the executor but
                    // cannot hang it.
                    gate.await(10, SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared when it threw.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
    }

    private static void awaitFetches() throws Exception {
        // A latch with count 0 is already open, so this task ends as soon as it runs. get()
        // therefore returns only after every task queued before it has finished, or throws
        // TimeoutException after 10 s.
        queued(new CountDownLatch(0)).get(10, SECONDS);
    }

    private String loadedPage(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Assumes the first child of the content view is the WebView; any other view fails with a
        // ClassCastException.
        View view = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) view).getLastLoadedUrl();
    }

    /**
     * Measures from before launch, so time spent in setup counts toward the half second. For
     * example, if launch advances the clock by 30 ms, the first idle runs 469 ms and ends at start
     * + 499. Nothing may have started by then; a further 500 ms must start WebActivity. Returns
     * null when nothing started.
     */
    private String pageAfterHalfSecond(Intent intent) {
        long start = SystemClock.uptimeMillis();
        launch(intent);
        ShadowLooper.idleMainLooper(start + 499 - SystemClock.uptimeMillis(), MILLISECONDS);
        assertNull(next());
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        Intent started = next();
        return started == null ? null : loadedPage(started);
    }

    @Test
    public void notificationOrCampaignLaunchOpensIntentionsAfterHalfSecond() {
        String intentions = "http://breathe.example/intentions/";
        assertEquals(intentions, pageAfterHalfSecond(home().putExtra("fromNotification", true)));
        assertEquals(intentions, pageAfterHalfSecond(home().putExtra("mp_message_id", "m1").putExtra("mp_campaign_id", "c1")));
        // A campaign launch needs both extras; with only one of them, nothing opens even after the
        // full second.
        for (String onlyOne : new String[] {"mp_message_id", "mp_campaign_id"}) {
            assertNull(pageAfterHalfSecond(home().putExtra(onlyOne, "1")));
        }
    }

    @Test
    public void infoAndDonateOpenTheirPages() {
        MainActivity main = launch(home());
        main.findViewById(R.id.info_icon).performClick();
        assertEquals("http://breathe.example/", loadedPage(next()));
        main.findViewById(R.id.donate).performClick();
        assertEquals("http://breathe.example/how-it-works/", loadedPage(next()));
    }

    private Intent shareToTwitter(MainActivity main) {
        main.findViewById(R.id.twttier_icon).performClick();
        return next();
    }

    private void installTwitter() {
        // Registering a package with this name in the shadow package manager is what makes the app
        // treat Twitter as installed.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
    }

    @Test
    public void twitterShareSendsFetchedCopyOnlyToInstalledApp() throws Exception {
        MainActivity main = launch(home());
        // Waits for the fetched share copy so the text below comes from the server rather than the
        // fallback.
        awaitFetches();
        // Before the package is installed, sharing starts no activity and only shows the toast.
        assertNull(shareToTwitter(main));
        assertEquals("You don't have this application installed", ShadowToast.getTextOfLatestToast());
        installTwitter();
        Intent send = shareToTwitter(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("One minute of slow breathing can change the rest of your day. http://breathe.example/social/",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterShareFallsBackBeforeOrWithoutFetchedCopy() throws Exception {
        installTwitter();
        // The fallback is the bundled sharingurl string, a space, then a fixed short link.
        String fallback = app.getString(R.string.sharingurl) + " http://bit.ly/2paa5eT";
        CountDownLatch gate = new CountDownLatch(1);
        // This gated task is queued before launch, so the activity's fetches wait behind it.
        // Stopping the server means they fail once they do run.
        queued(gate);
        server.stop();
        try {
            MainActivity main = launch(home());
            // This first share happens while the fetches are still held, and the second one after
            // they ran against the stopped server; both must use the fallback.
            assertEquals(fallback, shareToTwitter(main).getStringExtra(Intent.EXTRA_TEXT));
            gate.countDown();
            awaitFetches();
            assertEquals(fallback, shareToTwitter(main).getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            gate.countDown();
            server = StandInServer.start();
        }
    }

    @Test
    public void facebookShareOpensDialogForSocialLink() {
        launch(home()).findViewById(R.id.facebook_icon).performClick();
        Intent dialog = next();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The Facebook dialog intent carries its method arguments as a bundle; the shared link is
        // the "link" entry of its "params" bundle.
        Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("http://breathe.example/social/", args.getBundle("params").getString("link"));
    }

    private void located() {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(12.5);
        at.setLongitude(-3.25);
        // Stamping the fix with the current time makes it a recent location for the shadow
        // LocationManager to report.
        at.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
    }

    /**
     * Returns the highest number among the file names once ".json" is removed, or 0 when the
     * folder does not exist. For example, 1.json and 3.json give 3. A name that is not a number
     * makes parseInt throw.
     */
    private static int lastReceived() {
        int last = 0;
        for (String name : RECEIVED.exists() ? RECEIVED.list() : new String[0]) {
            last = Math.max(last, Integer.parseInt(name.replace(".json", "")));
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static void assertLocationReceived(int number) throws Exception {
        Gson gson = new Gson();
        Path file = new File(RECEIVED, number + ".json").toPath();
        Map<String, String> form = null;
        // Polls every 50 ms for up to 10 s. Thread.sleep is the loop's update step, so it runs
        // only after a failed read.
        for (long end = System.nanoTime() + 10_000_000_000L; form == null && System.nanoTime() < end; Thread.sleep(50)) {
            try {
                form = gson.fromJson(Files.readString(file), Map.class);
            } catch (IOException | RuntimeException notYet) {
                // not written yet
            }
        }
        assertNotNull("nothing received as " + file, form);
        assertEquals("Post Podcast", form.get("submit"));
        assertEquals("postsettings", form.get("action"));
        // Gson parses the inner "json" field into this map, and it must equal a map of strings. So
        // the coordinates must be posted as JSON strings: JSON numbers would parse to Double and
        // fail the equality.
        assertEquals(Map.of("userLatitude", "12.5", "userLongitude", "-3.25", "userid", "", "fbuserid", "", "userTimezone", ""),
                gson.fromJson(form.get("json"), Map.class));
        // Checks that this file is the newest one, so the launch produced exactly one post.
        assertEquals(number, lastReceived());
    }

    @Test
    public void grantedLocationIsSent() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        located();
        // The folder keeps files from earlier tests, so the expected number is counted from this
        // baseline.
        int before = lastReceived();
        launch(home());
        assertLocationReceived(before + 1);
    }

    @Test
    public void locationWaitsForPermission() throws Exception {
        located();
        int before = lastReceived();
        MainActivity main = launch(home());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST, asked.requestCode);
        assertArrayEquals(new String[] {LOCATION}, asked.requestedPermissions);
        // Waits half a second and checks that nothing was posted while the permission was still
        // pending.
        Thread.sleep(500);
        assertEquals(before, lastReceived());
        shadowOf(app).grantPermissions(LOCATION);
        // The permission is granted in the shadow first, so any check inside the callback passes;
        // the callback is then invoked directly with a granted result.
        main.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertLocationReceived(before + 1);
    }
}

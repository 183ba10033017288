/*
 * Tests offline bug reporting. A connectivity broadcast that reports a connection starts
 * SyncService, and SyncService sends the bugs stored in the Dao to a server started once for the
 * class. The server writes each bug it receives under the directory named by the standin.received
 * system property, so the results are read from the files there. sync runs the service until it
 * stops itself. The outcome is then checked in the bugs left stored, in the Dao's message, and in
 * the dialog shown on a visible activity.
 */
package com.wellatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellatro.R;
import com.wellatro.service.data.Bug;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class OfflineSyncTest extends SdkCase {

    /**
     * As the assertions read it, each received bug is written here as <id>.json, next to a folder
     * of the same id that holds its attachments.
     */
    private static final File BUGS = new File(System.getProperty("standin.received"), "bugs");
    /**
     * Static so one server serves every test of the class; it is started before the first test and
     * stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Bug bug(String title, Integer bugId) throws IOException {
        Bug bug = new Bug();
        bug.setAccessToken("sample-api-key");
        bug.setProjectId("1");
        bug.setTitle(title);
        bug.setSeverityId(2);
        bug.setBugId(bugId);
        // Each bug points at a written screenshot file, so a sent bug carries one attachment.
        bug.setScreenshotPath(file("shot.png").getPath());
        return bug;
    }

    /** Runs SyncService as Android would, until it stops itself. */
    private static void sync() {
        // Start id 1 is what Android gives a first start; the test then polls, idling the main
        // looper, until the service has called stopSelf, because the sync finishes asynchronously.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper();
        // Idling once more runs anything the service posted before stopping, and destroy ends its
        // lifecycle so a later sync builds a fresh instance.
        service.destroy();
    }

    private static int lastBugId() {
        // Only names made of digits followed by .json count, and a missing directory makes list
        // return null, which counts as 0; for example, 3.json and 12.json give 12.
        String[] names = BUGS.list((dir, name) -> name.matches("\\d+\\.json"));
        return names == null ? 0 : Arrays.stream(names).mapToInt(n -> Integer.parseInt(n.replace(".json", ""))).max().orElse(0);
    }

    private void broadcast(NetworkInfo.State state) {
        // The active network is set on the manager before the broadcast, since the two broadcasts
        // differ only in it; the DetailedState is taken by the same name as the State.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityChangeWhileConnectedStartsSync() {
        broadcast(NetworkInfo.State.DISCONNECTED);
        // A broadcast while disconnected starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(NetworkInfo.State.CONNECTED);
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void syncSendsStoredBugsAndKeepsItsMessageForTheNextVisit() throws IOException {
        grant();
        // Of the three bugs, the test expects only the first to reach the server; the one with id
        // 999999 stays stored, and the one with an empty title is neither sent nor kept.
        dao().bugs().saveBugs(new ArrayList<>(List.of(bug("Crash on start", null), bug("Kept", 999999), bug("", null))));
        int before = lastBugId();
        sync();
        // A single new id shows that exactly one bug arrived; its json holds the title, and its
        // folder holds one file whose name ends in -shot.png.
        assertEquals(before + 1, lastBugId());
        assertTrue(new String(Files.readAllBytes(new File(BUGS, before + 1 + ".json").toPath())).contains("Crash on start"));
        File[] attachments = new File(BUGS, String.valueOf(before + 1)).listFiles();
        assertEquals(1, attachments.length);
        assertTrue(attachments[0].getName().endsWith("-shot.png"));
        List<Bug> stored = dao().bugs().getBugs();
        assertEquals(1, stored.size());
        assertEquals("Kept", stored.get(0).getTitle());
        // With no activity visible, the conflict is kept as the Dao's message instead of being
        // shown.
        assertEquals(app.getString(R.string.lean_offline_database_conflict), dao().bugs().getMessage());
        sync();
        init();
        visible();
        // The dialog on the next visit shows the sync error left by the second run, not the
        // earlier conflict message.
        assertEquals(app.getString(R.string.lean_offline_sync_error), dialogMessage());
    }

    @Test
    public void syncShowsItsResultOnTheVisibleActivity() throws IOException {
        grant();
        init();
        visible();
        dao().bugs().saveBug(bug("Wrong colour", null));
        sync();
        assertTrue(dao().bugs().getBugs().isEmpty());
        // With an activity visible, the result is shown at once in a dialog, and nothing is left
        // stored.
        assertEquals(app.getString(R.string.lean_offline_all_bugs_reported), dialogMessage());
    }
}

/*
 * Robolectric tests that drive the bug form as a user would and check what reaches the local
 * server and the device store. A server is started once for the class; before each test a new Dao
 * session is begun and the form opened with a screenshot path and project. The helpers click
 * drop-downs and wait for their lists, fill fields through the full-screen input screen, add and
 * tap step rows, fake the keyboard closing and toggle the network. Reports are checked by reading
 * the JSON files the server writes, and activities opened through open are destroyed after each
 * test.
 */
package com.wellatro.bugform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellatro.R;
import com.wellatro.bugreporter.BugReporterActivity;
import com.wellatro.dao.Dao;
import com.wellatro.sdk.Project;
import com.wellatro.service.data.Bug;
import com.wellatro.service.data.SchemeResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BugFormActivityTest {
    /**
     * The order matches the index constants below, so pick(SEVERITY, ...) clicks the severity
     * drop-down and labels joins the labels in this order.
     */
    private static final int[] DROP_DOWNS = {R.id.txt_drop_down_severity, R.id.txt_drop_down_type,
            R.id.txt_drop_down_reproducibility, R.id.txt_drop_down_assigned_user, R.id.txt_drop_down_project_section};
    private static final int SEVERITY = 0, TYPE = 1, REPRODUCIBILITY = 2, USER = 3, SECTION = 4;
    private static final Project PROJECT = new Project("sample-api-key", "1", 0);
    /**
     * Where the server writes each bug it receives as <id>.json, with that bug's attachments in a
     * folder named <id>.
     */
    private static final File BUGS = new File(System.getProperty("standin.received"), "bugs");
    private static StandInServer server;

    /**
     * Each activity opened through open, so destroy can tear all of them down after every test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private BugFormActivity form;
    private Intent formIntent;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openForm() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the form opens, so nothing in the form is held back for lack of storage
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dao.startNewSession(app);
        // A small file is written so the screenshot path given to the form names a file that
        // exists.
        File shot = new File(app.getCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        form = open(BugFormActivity.class, new Intent(app, BugFormActivity.class)
                .putExtra("screenshot_path", shot.getPath()).putExtra("project", PROJECT)).get();
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    /**
     * The report button needs both a title and a severity; setting the title back to " " disables
     * it again, so a blank title counts as none.
     */
    @Test
    public void reportNeedsTitleAndSeverity() throws Exception {
        View report = form.findViewById(R.id.btn_report_bug);
        assertFalse(report.isEnabled());
        title("Crash");
        assertFalse(report.isEnabled());
        pick(SEVERITY, 0);
        assertTrue(report.isEnabled());
        title(" ");
        assertFalse(report.isEnabled());
    }

    @Test
    public void dropDownsLoadFromApiAndShowCacheWhenFreshOrOffline() throws Exception {
        // Each pick returns the list the picker showed, and the chosen indexes are the ones labels
        // reads back two lines down.
        assertEquals("[Critical, Major, Minor]", Arrays.toString(pick(SEVERITY, 1)));
        assertEquals("[Functional, User Interface, Performance]", Arrays.toString(pick(TYPE, 1)));
        assertEquals("[Always, Sometimes, Rarely]", Arrays.toString(pick(REPRODUCIBILITY, 2)));
        assertEquals("[unassigned, Alex Rivera, Sam Lindqvist]", Arrays.toString(pick(USER, 2)));
        assertEquals("[Home screen, Reminders]", Arrays.toString(pick(SECTION, 0)));
        assertEquals("Major|User Interface|Rarely|Sam Lindqvist|Home screen", labels());
        // The first pass runs online after the picks above; the second runs offline, where each
        // drop-down must still open a list, which can only come from what was stored while online.
        for (boolean offline : new boolean[] {false, true}) {
            if (offline) {
                offline();
            }
            for (int id : DROP_DOWNS) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                form.findViewById(id).performClick();
                assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
                assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getListView());
            }
        }
    }

    @Test
    public void dropDownsOfflineWithoutCacheSayTheyNeedTheNetwork() {
        // The session is new and nothing has been picked, so no list is stored and each drop-down
        // shows the offline message instead.
        offline();
        for (int id : DROP_DOWNS) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            form.findViewById(id).performClick();
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(form.getString(R.string.lean_offline_access_while_online), message());
        }
    }

    @Test
    public void buttonLabelOnTwoLinesStillPlacesTheIcon() {
        TextView report = form.findViewById(R.id.btn_report_bug);
        report.setText("Report\nbug");
        // A fixed 301 by 97 box with a two-line label; a positive left padding shows the icon was
        // still placed.
        report.layout(0, 0, 301, 97);
        assertTrue(report.getPaddingLeft() > 0);
    }

    @Test
    public void descriptionAndExpectedResultsUseFullScreenInput() {
        input(R.id.txt_description, "It crashes");
        // input asserts that the input screen opens holding the field's current text, so this
        // second call checks that "It crashes" came back from the first one.
        input(R.id.txt_description, "It crashes at start");
        input(R.id.txt_expected_results, "It starts");
        assertEquals("It crashes at start", text(R.id.txt_description));
        assertEquals("It starts", text(R.id.txt_expected_results));
    }

    @Test
    public void stepsDropBlanksOnKeyboardCloseAndDeleteOnTapOfTheirRightHalf() {
        addStep("Open app");
        addStep(" ");
        addStep("Tap report");
        // A blank step stays while typing; each row reads as its number label, a space, then its
        // text.
        assertEquals("1. Open app|2.  |3. Tap report", steps());
        // Closing the keyboard drops the blank row and the rest are renumbered, so "Tap report"
        // moves from 3 to 2.
        keyboardClosed();
        assertEquals("1. Open app|2. Tap report", steps());

        View first = ((ViewGroup) form.findViewById(R.id.lay_steps)).getChildAt(0);
        // A tap 5 pixels from the left falls in the row's left half and leaves the steps as they
        // were.
        tap(first, 5);
        assertEquals("1. Open app|2. Tap report", steps());
        // A tap 5 pixels from the right edge falls in the right half and deletes the first step.
        tap(first, first.getWidth() - 5);
        assertEquals("1. Tap report", steps());
    }

    @Test
    public void reviewScreenshotGoesBackAndTheFormReopensFilled() throws Exception {
        ActivityController<BugReporterActivity> reporter = open(BugReporterActivity.class,
                new Intent(app, BugReporterActivity.class).putExtra("project", PROJECT));
        form = formFrom(reporter.get());
        title("Crash");
        pick(SEVERITY, 0);
        pick(TYPE, 1);
        pick(USER, 1);
        pick(SECTION, 0);
        input(R.id.txt_description, "It crashes");
        addStep("Open app");

        form.findViewById(R.id.btn_review_screenshot).performClick();
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(BugReporterActivity.class.getName(), back.getComponent().getClassName());
        // Masking with the flag checks that clear-top is set whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("Crash", ((Bug) back.getSerializableExtra("bug")).getTitle());
        // Delivers the intent to the reporter as if it had been brought back to the front.
        reporter.newIntent(back);

        // Next on the reporter starts a new form from the bug it now holds, which should come back
        // filled in.
        form = formFrom(reporter.get());
        assertEquals("Crash", text(R.id.edt_title));
        assertEquals("It crashes", text(R.id.txt_description));
        // the refilled labels show the raw names ("user_interface"), the picker's labels formatted ones
        assertEquals("critical|user interface||alex rivera|home screen", labels().toLowerCase().replace('_', ' '));
        assertEquals("1. Open app", steps());
    }

    @Test
    public void cancelAndBackAskFirst() {
        form.onBackPressed();
        assertEquals(form.getString(R.string.lean_bug_form_cancel_warning), message());
        // Here the positive button keeps the form open and the negative one closes it.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(form.isFinishing());
        form.findViewById(R.id.btn_cancel).performClick();
        assertEquals(form.getString(R.string.lean_bug_form_cancel_warning), message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void reportOnlineSendsBugAndScreenshotThenClosesBothScreens() throws Exception {
        ActivityController<BugReporterActivity> reporter = open(BugReporterActivity.class,
                new Intent(app, BugReporterActivity.class).putExtra("project", PROJECT));
        form = formFrom(reporter.get());
        title("App crashes");
        pick(SEVERITY, 2);
        pick(TYPE, 0);
        pick(REPRODUCIBILITY, 2);
        pick(USER, 2);
        pick(SECTION, 1);
        addStep("Open app");
        // The highest id the server has written so far, so the new bug's id can be checked against
        // it.
        int last = lastBugId();
        form.findViewById(R.id.btn_report_bug).performClick();
        String done = form.getString(R.string.lean_bug_created_successfully);
        // Sending runs off the main thread, so the test waits for the success dialog rather than
        // checking at once.
        waitFor(() -> done.equals(message()));

        int id = lastBugId();
        assertEquals(last + 1, id);
        JsonObject bug = new JsonParser().parse(new String(Files.readAllBytes(new File(BUGS, id + ".json").toPath()), "UTF-8")).getAsJsonObject();
        // The form adds "[Android] " before the typed title.
        assertEquals("[Android] App crashes", bug.get("title").getAsString());
        assertEquals(Build.MODEL, bug.getAsJsonObject("platform").get("device_model").getAsString());
        assertEquals("[\"Open app\"]", bug.get("steps").toString());
        // The ids of the entries picked above, as the server listed them for this project.
        assertEquals("3 11 23 42 32", bug.get("severity_id") + " " + bug.get("type_id") + " " + bug.get("reproducibility_id")
                + " " + bug.get("assigned_user_id") + " " + bug.get("project_section_id"));
        String[] attachments = new File(BUGS, String.valueOf(id)).list();
        assertEquals(1, attachments.length);
        // One attachment, named by a number, a dash and the saved image's name.
        assertTrue(attachments[0], attachments[0].matches("\\d+-lean_bug_\\d+\\.jpg"));

        // Confirming the success dialog closes the form with RESULT_OK and a force_close extra.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("force_close", false));
        // formIntent is the request the reporter made, so handing it the form's result lets it
        // close as well.
        shadowOf(reporter.get()).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(reporter.get().isFinishing());
    }

    @Test
    public void reportRejectedByTheServerShowsItsError() throws Exception {
        // a cached severity scheme the project no longer has
        Dao.getInstance(form).options().saveOptions(SEVERITY,
                new Gson().fromJson("{\"scheme\":[{\"id\":9,\"name\":\"blocker\"}]}", SchemeResponse.class));
        title("Crash");
        // Picks the stored entry with id 9, which the server then refuses.
        pick(SEVERITY, 0);
        form.findViewById(R.id.btn_report_bug).performClick();
        // The message is matched as the server sends it, trailing newline included.
        waitFor(() -> "The selected severity id is invalid.\n".equals(message()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void reportOfflineIsSavedOnTheDevice() throws Exception {
        title("Crash");
        pick(SEVERITY, 0);
        // Going offline only after the picks, so the lists were loaded while online.
        offline();
        form.findViewById(R.id.btn_report_bug).performClick();
        assertEquals(form.getString(R.string.lean_offline_report_offline), message());
        List<Bug> saved = Dao.getInstance(form).bugs().getBugs();
        assertEquals(1, saved.size());
        assertEquals("[Android] Crash", saved.get(0).getTitle());
        // The first severity the server lists has id 1, and the saved bug keeps that id.
        assertEquals(Integer.valueOf(1), saved.get(0).getSeverityId());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Next on the annotation screen, then the form it starts. */
    private BugFormActivity formFrom(BugReporterActivity reporter) {
        reporter.findViewById(R.id.btn_next).performClick();
        // Kept so a later test can give the reporter the form's result against this same intent.
        formIntent = shadowOf(reporter).getNextStartedActivity();
        return open(BugFormActivity.class, formIntent).get();
    }

    /** Clicks a drop-down, waits for its list, picks an item and returns the list. */
    private CharSequence[] pick(int dropDown, int item) throws InterruptedException {
        // Kept so the wait ends only when a new dialog with a list appears, since lists can load
        // from the network after the click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(DROP_DOWNS[dropDown]).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(item);
        return picker.getItems();
    }

    /** The full-screen input: opened by a tap, its Done brings the text back. */
    private void input(int id, String text) {
        // A tap at x = 5 opens the full-screen input screen for this field.
        tap(form.findViewById(id), 5);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(BugFormInputActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code the form uses for the input screen.
        assertEquals(1919, started.requestCode);
        // The input screen must open holding the field's current text.
        assertEquals(text(id), started.intent.getStringExtra("text"));
        BugFormInputActivity input = open(BugFormInputActivity.class, started.intent).get();
        ((EditText) input.findViewById(R.id.edt_input)).setText(text);
        input.findViewById(R.id.btn_done).performClick();
        assertTrue(input.isFinishing());
        // Feeds the input screen's result back to the form, as the system would after Done.
        shadowOf(form).receiveResult(started.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /**
     * Sends a down and an up at height 5; x alone chooses where on the view the tap lands.
     */
    private static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private void addStep(String text) {
        form.findViewById(R.id.txt_add_new_steps).performClick();
        ViewGroup rows = form.findViewById(R.id.lay_steps);
        ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.edt_step)).setText(text);
        // Runs the work the form posted to the main looper before the next step reads the rows.
        ShadowLooper.idleMainLooper();
    }

    /** The keyboard takes half the screen, then goes: the window's visible frame shrinks and grows back. */
    private void keyboardClosed() {
        // With KeyboardManager's quarter rule, a display 800 tall drops to 400, a 400 gap above
        // the quarter of 200, so the keyboard reads as shown; back at 800 the gap is gone and it
        // reads as hidden, a change from shown.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        View content = form.findViewById(android.R.id.content);
        display.setHeight(height / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Joins rows as "1. Open app|2. Tap report": each row's number label, a space and its text,
     * with | between rows.
     */
    private String steps() {
        ViewGroup rows = form.findViewById(R.id.lay_steps);
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            steps.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.txt_step_number)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.edt_step)).getText());
        }
        return steps.toString();
    }

    /**
     * Labels in DROP_DOWNS order joined by |, with an empty slot for a drop-down never picked.
     */
    private String labels() {
        StringBuilder labels = new StringBuilder();
        for (int id : DROP_DOWNS) {
            labels.append(labels.length() == 0 ? "" : "|").append(text(id));
        }
        return labels.toString();
    }

    private void title(String title) {
        ((EditText) form.findViewById(R.id.edt_title)).setText(title);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void offline() {
        // With no active network, ConnectionUtils.isConnected returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Null before any dialog has been shown.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button click posted, such as finishing, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the highest number among names like "12.json", skipping attachment folders; e.g.
     * 3.json, 12.json and a folder 12 give 12, and a missing folder gives 0.
     */
    private static int lastBugId() {
        int last = 0;
        for (String name : BUGS.list() == null ? new String[0] : BUGS.list()) {
            last = name.matches("\\d+\\.json") ? Math.max(last, Integer.parseInt(name.replace(".json", ""))) : last;
        }
        return last;
    }

    /**
     * Up to 200 rounds of running the main looper and sleeping 50 ms, about ten seconds, then one
     * last check so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

/*
 * Robolectric tests for the screenshot annotation screen. Each test writes a blank PNG of a chosen
 * size to the cache and opens the screen on it with a project. Shapes are drawn by sending a down,
 * a move and an up to the canvas view; what is drawn is read back by rendering that view onto a
 * fresh canvas and counting the circles, rectangles, lines and paths it drew. Other tests cover
 * text notes, undo and clear, the cancel prompt, turning the screen for wide shots, and Next
 * saving a JPEG and starting the bug form.
 */
package com.wellatro.bugreporter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellatro.R;
import com.wellatro.bugform.BugFormActivity;
import com.wellatro.bugreporter.views.LeanKeyboardClosedEditText;
import com.wellatro.sdk.Project;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BugReporterActivityTest {
    private ActivityController<BugReporterActivity> controller;
    private BugReporterActivity activity;

    @Before
    public void open() throws Exception {
        // A 60 by 100 shot, taller than it is wide.
        open(60, 100);
    }

    private void open(int width, int height) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A blank RGB image of the given size is enough to give the screen a bitmap to show.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugReporterActivity.class)
                .putExtra("screenshot_path", png.getPath()).putExtra("project", new Project("sample-api-key", "1", 0));
        controller = Robolectric.buildActivity(BugReporterActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void showsScreenshotAndDrawsShapesUndoAndClear() throws Exception {
        assertEquals(60, shownScreenshotWidth());
        assertEquals("Cancel", leftButton());

        // Each digit counts one kind: circles, rectangles, lines, then paths; the left button
        // reads Cancel until something is drawn and Clear after.
        assertEquals("1000", draw(R.id.btn_circle, 40, 40, 80, 80));
        assertEquals("Clear", leftButton());
        assertEquals("1100", draw(R.id.btn_square, 140, 20, 200, 80));
        assertEquals("1110", draw(R.id.btn_line, 20, 150, 100, 230));
        assertEquals("1111", draw(R.id.btn_arrow, 140, 150, 220, 230));

        // Undo removes only the last shape, the arrow.
        activity.findViewById(R.id.btn_undo).performClick();
        assertEquals("1110", drawn());
        assertEquals("Clear", leftButton());

        // With shapes on screen the left button clears them all, and with none left it reads
        // Cancel again.
        activity.findViewById(R.id.btn_cancel_clear).performClick();
        assertEquals("0000", drawn());
        assertEquals("Cancel", leftButton());
    }

    @Test
    public void landscapeScreenshotOnPortraitScreenIsShownAndTurnsTheScreen() throws Exception {
        // The screen from the default setup is closed first, since close destroys only the
        // controller held last.
        controller.destroy();
        open(100, 60);
        assertEquals(100, shownScreenshotWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // A shot wider than tall makes the screen ask for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
    }

    private int shownScreenshotWidth() throws InterruptedException {
        ImageView screenshot = activity.findViewById(R.id.iv_screenshot);
        // Up to 100 rounds of moving the main looper 100 ms ahead and sleeping 50 ms, until the
        // image is shown; if it never is, the null drawable ends in a NullPointerException.
        for (int i = 0; i < 100 && screenshot.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return ((BitmapDrawable) screenshot.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void textBecomesDraggableAndUndoable() {
        EditText text = addText("Crashes here");
        assertEquals("Clear", leftButton());
        // A touch down on the note hides it, as the assert shows.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, text.getVisibility());

        // Undo removes the note from its parent and, with nothing else added, the left button
        // reads Cancel.
        activity.findViewById(R.id.btn_undo).performClick();
        assertNull(text.getParent());
        assertEquals("Cancel", leftButton());

        // A note finished with empty text is never kept in the container.
        EditText empty = addText("");
        assertNull(empty.getParent());
        assertEquals("Cancel", leftButton());
    }

    @Test
    public void backAndCancelAskFirst() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lean_are_you_sure_you_want_to_cancel), shadowOf(dialog).getMessage());
        // On this prompt the positive button is "No", so clicking it keeps the screen open.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_cancel_clear).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lean_are_you_sure_you_want_to_cancel), shadowOf(dialog).getMessage());
        // The negative button confirms and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextSavesAnnotatedJpegAndOpensBugForm() {
        // The save on Next needs this permission; without it the next test sees an error.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        draw(R.id.btn_line, 20, 150, 100, 230);
        activity.findViewById(R.id.btn_next).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BugFormActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code the screen uses to start the bug form.
        assertEquals(7979, started.requestCode);
        assertEquals("sample-api-key", ((Project) started.intent.getSerializableExtra("project")).getApiKey());
        assertTrue(started.intent.hasExtra("bug"));
        File jpeg = new File(started.intent.getStringExtra("screenshot_path"));
        // The JPEG goes straight into the external storage folder.
        assertEquals(Environment.getExternalStorageDirectory(), jpeg.getParentFile());
        assertTrue(jpeg.getName().matches("lean_bug_\\d+\\.jpg"));
        // The saved image is as wide as the container view.
        assertEquals(activity.findViewById(R.id.lay_container).getWidth(), BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
    }

    @Test
    public void nextWithoutStoragePermissionShowsError() {
        // Without storage permission, Next shows a toast and starts nothing.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Error while saving image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private EditText addText(String typed) {
        activity.findViewById(R.id.btn_text).performClick();
        ViewGroup container = activity.findViewById(R.id.lay_container);
        // The cast fails the test if the text button did not add a LeanKeyboardClosedEditText as
        // the container's last child.
        EditText text = (LeanKeyboardClosedEditText) container.getChildAt(container.getChildCount() - 1);
        text.setText(typed);
        // Done on the editor ends editing, which keeps the note or, when empty, drops it.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return text;
    }

    private String draw(int shapeButton, float x0, float y0, float x1, float y1) {
        activity.findViewById(shapeButton).performClick();
        View canvas = activity.findViewById(R.id.canvas_view);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A move to the midpoint between down and up.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
        return drawn();
    }

    /** What the canvas view draws: counts of circles, rectangles, lines and paths (arrows). */
    private String drawn() {
        // A fresh 320 by 400 bitmap, so the counts hold only what this one draw call produced.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.canvas_view).draw(canvas);
        ShadowCanvas c = shadowOf(canvas);
        // Each count is one digit of the string, so it reads correctly only while every count
        // stays below ten.
        return "" + c.getCirclePaintHistoryCount() + c.getRectPaintHistoryCount() + c.getLinePaintHistoryCount()
                + c.getPathPaintHistoryCount();
    }

    private String leftButton() {
        // Cancel when nothing is drawn, Clear once something is.
        return ((Button) activity.findViewById(R.id.btn_cancel_clear)).getText().toString();
    }
}

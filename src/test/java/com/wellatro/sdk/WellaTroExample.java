/*
 * Runs the SDK end to end as an example and keeps a picture of what it opened. It starts the
 * server, grants storage, registers MediaStoreStandIn for the media authority, initialises
 * WellaTro and shows an activity. It then writes a drawn bitmap into the public
 * Pictures/Screenshots folder and announces it. It waits for the activity the SDK starts, builds
 * that activity from the same intent, waits for its screenshot view to get a drawable, and draws
 * the whole window into target/wellatro-example.png. Native graphics mode makes the drawing
 * produce real pixels, and the qualifiers fix the screen at 360x640dp and xhdpi.
 */
package com.wellatro.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The SDK's example (mvn -q test -Dtest=WellaTroExample): the caller initialises WellaTro with the
 * sample project; the device shows an activity, grants storage and announces a screenshot through
 * its media store. It prints the screen the SDK opened and saves it as target/wellatro-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WellaTroExample {

    @Test
    public void reportFromAScreenshot() throws Exception {
        // The server is stopped in finally, so a failing step does not leave it running.
        StandInServer server = StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

            // The caller's part, as in Application.onCreate.
            WellaTro.init(app, "sample-api-key", 1);

            // The device: an activity comes to the front, the user takes a screenshot.
            Robolectric.buildActivity(Activity.class).setup();
            // A Screenshots folder under the public Pictures directory is the kind of path the SDK
            // treats as a screenshot.
            File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/Screenshot_1111.png");
            shot.getParentFile().mkdirs();
            save(screenshot(), shot);
            MediaStoreStandIn.announce(app, shot);

            // Polls for up to 10 s, idling the main looper, until the SDK has started an activity.
            Intent opened = SdkCase.await(() -> shadowOf(app).getNextStartedActivity());
            Project project = (Project) opened.getSerializableExtra(Project.PROJECT);
            System.out.println("WellaTro opened " + opened.getComponent().getClassName()
                    + "\n  screenshot: " + opened.getStringExtra("screenshot_path")
                    + "\n  project: " + project.getProjectId() + ", api key " + project.getApiKey());

            // The class is resolved from the intent, so the example draws whichever reporter the
            // SDK chose for the orientation.
            Activity reporter = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            ImageView image = reporter.findViewById(R.id.iv_screenshot);
            // Drawing waits until the reporter has put the screenshot into its image view, which
            // does not happen during setup alone.
            SdkCase.await(image::getDrawable);
            View window = reporter.getWindow().getDecorView();
            // The bitmap takes the size of the laid-out decor view; at xhdpi each dp is 2 pixels.
            Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(png));
            File out = new File("target/wellatro-example.png");
            save(png, out);
            System.out.println("Saved " + out.getAbsolutePath());
        } finally {
            // Runs whether or not the steps above succeeded.
            server.stop();
        }
    }

    /** What the user sees when taking the screenshot: a plain 11:11 screen. */
    private static Bitmap screenshot() {
        // 360x640 pixels, the same figures as the configured screen in dp; the text is centred on
        // x = 180, half the width, with its baseline at y = 340, just below half the height of
        // 640.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(38, 50, 92));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(96);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("11:11", 180, 340, paint);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Launches MainActivity the way the launcher does, against a StandInServer started for this run,
 * and makes no assertions. It waits for the home message, then prints the message, the reminder
 * label, the selected sound and time, and the settings-sheet state. Finally it draws the window
 * into target/start-app.png. NATIVE graphics mode gives real pixels when the view is drawn to the
 * bitmap.
 */
package lanlarel.com.breathe1111;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Starts the app as the launcher would: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started inside the test itself and stopped in the finally block, so a failure part-way
        // through still stops it.
        StandInServer server = StandInServer.start();
        try {
            // The Facebook init provider must be registered under this authority before the
            // activity is built.
            Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "lanlarel.com.breathe1111.FacebookInitProvider");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("lanlarel.com.breathe1111", MainActivity.class.getName());
            MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            TextView message = (TextView) a.findViewById(R.id.notification_message);
            // Waits up to 200 rounds of 50 ms, about 10 s, for any home message to appear; on
            // timeout the empty text is printed.
            for (int i = 0; i < 200 && message.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more simulated second lets work posted after the message arrived finish before
            // the screen is read and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Home message: " + message.getText());
            System.out.println("Reminder: " + ((TextView) a.findViewById(R.id.ReminderTime)).getText());
            System.out.println("Sound: " + selected(a, R.id.TakeBreath, R.id.MakeWish, R.id.LetGo));
            System.out.println("Time: " + selected(a, R.id.offButton, R.id.amOnButton, R.id.pmOnButton, R.id.BothOnButton));
            int state = BottomSheetBehavior.from(a.findViewById(R.id.bottom_setting)).getState();
            // Prints "expanded" or the sheet's raw numeric state.
            System.out.println("Settings sheet: " + (state == BottomSheetBehavior.STATE_EXPANDED ? "expanded" : "state " + state));
            View root = a.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-app.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Joins the texts of the selected buttons with ", " in the order the ids are given; returns an
     * empty string when none is selected.
     */
    private static String selected(MainActivity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            TextView b = (TextView) a.findViewById(id);
            if (b.isSelected()) s.append(s.length() > 0 ? ", " : "").append(b.getText());
        }
        return s.toString();
    }
}

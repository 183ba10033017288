/*
 * Posts the reminder notification when the alarm fires. AlarmReceiver starts this service with a
 * wake lock held, and onHandleIntent runs on the IntentService worker thread. It acquires and at
 * once releases a screen wake lock with ACQUIRE_CAUSES_WAKEUP to turn the screen on. It then
 * builds a notification whose title and text come from UserPreference and whose tap opens
 * MainActivity, and picks one of three bundled sounds from the ringtone preference. After posting,
 * it hands back the receiver's wake lock through completeWakefulIntent.
 */
package lanlarel.com.breathe1111.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;

import lanlarel.com.breathe1111.MainActivity;
import lanlarel.com.breathe1111.R;
import lanlarel.com.breathe1111.UserData.UserPreference;

public class AlarmReadyService extends IntentService {

    /**
     * The system needs a no-argument constructor to create the service; the name labels its worker
     * thread.
     */
    public AlarmReadyService(){
        super("AlarmReadyService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake up");
        wl.acquire();
        wl.release();
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Intent intent = new Intent(this, MainActivity.class);

        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and drops activities
        // already in it; the fromNotification extra marks this launch.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromNotification", true);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and refreshes its extras on
        // each post.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification mNotify = new Notification.Builder(this)
                .setContentTitle(UserPreference.getTitle(this.getApplicationContext()))
                .setContentText(UserPreference.getMessage(this.getApplicationContext())).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setLargeIcon(icon)
                .build();
        NotificationManager mNotificationManager=
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Any stored tone other than the first two, LetitGoneTone included, falls through to the
        // letitgo sound.
        if(UserPreference.getUserPerferedRingTone(this).equals(UserPreference.TakeBreathTone))
            mNotify.sound =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.takeabreath);
        else if(UserPreference.getUserPerferedRingTone(this).equals(UserPreference.MakeWishTone))
            mNotify.sound =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.makeawish);
        else
            mNotify.sound =Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.letitgo);
        // A fixed id makes each new reminder replace the previous one instead of stacking.
        mNotificationManager.notify(124439431, mNotify);
        // Releases the wake lock that AlarmReceiver took to start this service.
        AlarmReceiver.completeWakefulIntent(workIntent);

    }
}

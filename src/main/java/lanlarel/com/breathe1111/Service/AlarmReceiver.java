/*
 * Receives the alarm broadcast, starts AlarmReadyService under a wakeful wake lock, and then
 * cancels and reschedules the next alarm while holding its own partial wake lock.
 */
package lanlarel.com.breathe1111.Service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MessageReader");
        wl.acquire();
        ComponentName comp = new ComponentName(context.getPackageName(), AlarmReadyService.class.getName());
        // Retargets the incoming intent at the service; the lock taken here stays held until the
        // service calls completeWakefulIntent.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        Alarm newAlarm = new Alarm(context);
        newAlarm.CancelAlarmClock();
        newAlarm.setupAlarm();
        wl.release();
    }
}

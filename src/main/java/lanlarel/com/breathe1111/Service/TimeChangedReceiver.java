/*
 * Re-plans the alarm on any broadcast it gets, cancelling the current one first so the next slot
 * is worked out from the present clock.
 */
package lanlarel.com.breathe1111.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm newAlarm = new Alarm(context);
        newAlarm.CancelAlarmClock();
        newAlarm.setupAlarm();
    }
}

/*
 * Schedules one exact wake-up alarm at 11:11:11 or 23:11:11 that broadcasts to AlarmReceiver,
 * picking the slot from the time preference in UserPreference. The alarm fires once; the receivers
 * call CancelAlarmClock and then setupAlarm to plan the next one. Both methods build an equal
 * PendingIntent with the same target and request code 0, so a cancel removes whatever setupAlarm
 * last scheduled. A stored BOTHOFF matches no branch, so no alarm is set.
 */
package lanlarel.com.breathe1111.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import lanlarel.com.breathe1111.UserData.UserPreference;

import java.util.Calendar;

public class Alarm {

    /**
     * Used for the alarm service, for building the broadcast intent and for reading preferences.
     */
    private Context mContxt;
    public Alarm(Context mContext){
        mContxt = mContext;

    }

    public void setupAlarm() {
        AlarmManager alarmMgr = (AlarmManager)mContxt.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContxt,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Flags 0 reuse any existing PendingIntent for this intent, and setExact with the same
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContxt, 0, intent, 0);

        if(UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.BOTHON)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

            // pick whichever of 11:11 and 23:11 comes next
            if(currentHour >= 11 && (currentHour <= 23 || currentMinute <=11)) {
                // Because currentHour <= 23 always holds, the outer test reduces to hour >= 11.
                // For example, 09:30 goes to 11:11 today, 11:05 stays at 11:11 and 15:00 goes to
                // 23:11. At 23:40 the chosen 23:11 has already passed, so the check below moves it
                // to 11:11 the next day.
                if(currentHour ==11 && currentMinute <= 10)
                    calendar.set(Calendar.HOUR_OF_DAY,11);
                else
                    calendar.set(Calendar.HOUR_OF_DAY,23);
            }
            else
                calendar.set(Calendar.HOUR_OF_DAY,11);

            // Milliseconds keep their current value, so the trigger lands somewhere within second
            // 11.
            calendar.set(Calendar.MINUTE,11);
            calendar.set(Calendar.SECOND,11);
            // Any target under a minute away is pushed 12 clock hours, e.g. 11:10:30 moves from
            // 11:11 to 23:11.
            if(calendar.getTimeInMillis() < (System.currentTimeMillis() + (1000 * 60))) {
                calendar.add(Calendar.AM_PM, 1);
            }
            // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm fires once and does
            // not repeat.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), alarmIntent);


        }
        else if(UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.AMON))
        {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY,11);
            calendar.set(Calendar.MINUTE, 11);
            calendar.set(Calendar.SECOND,11);

            // A target already past, or less than a minute away, moves to the same time tomorrow;
            // for example, at 11:10:30 the alarm goes to 11:11:11 the next day.
            if(calendar.getTimeInMillis() < (System.currentTimeMillis() + (1000 * 60))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
        }
        else if(UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.PMON))
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE, 11);
            calendar.set(Calendar.SECOND,11);

            if(calendar.getTimeInMillis() < (System.currentTimeMillis() + (1000 * 60))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * AlarmManager.cancel removes alarms whose intent matches this one. The stopped-packages flag
     * set in setupAlarm is not part of that match, so leaving it out here still cancels.
     */
    public void CancelAlarmClock() {
        Intent intent = new Intent(mContxt, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContxt, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) mContxt.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}

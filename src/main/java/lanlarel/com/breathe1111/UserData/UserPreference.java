/*
 * Keeps the user's settings in one private SharedPreferences file: the alarm slot (AMON, PMON,
 * BOTHON or BOTHOFF), the ringtone, a first-launch flag, and the notification title and text. Each
 * setter writes with apply, and each getter returns a default when its key is absent. Alarm and
 * AlarmReadyService read these values every time they run, so a change takes effect at the next
 * scheduling or the next notification.
 */
package lanlarel.com.breathe1111.UserData;

import android.content.Context;
import android.content.SharedPreferences;

import lanlarel.com.breathe1111.R;

public class UserPreference {

    /**
     * Every accessor uses this one file name; renaming it would leave settings already saved under
     * the old file unread.
     */
    private static String perferenceName = "ElevenElevenPerference";
    private static String TimePerference = "TimePreference";
    private static String RingTonePerference = "RingTonePreference";
    private static String isFirstTimeOpen = "isFirstTimeOpen";
    /**
     * GetMessage and GetTitle are key names, not methods, under which the notification text and
     * title are stored.
     */
    public static String GetMessage = "GetMessage";
    public static String GetTitle = "GetTitle";

    /**
     * Values stored under the time key; Alarm compares against them with equals, so any other
     * string schedules nothing.
     */
    public static String AMON = "AMON";
    public static String PMON = "PMON";
    public static String BOTHOFF = "BOTHOFF";
    public static String BOTHON = "BOTHON";

    public static String TakeBreathTone = "TakeBreathTone";
    public static String MakeWishTone = "MakeWishTone";
    public static String LetitGoneTone = "LetitGoneTone";


    public static void setUserPerferedTime(String perferedTime, Context mContxt){
        SharedPreferences setting = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(TimePerference, perferedTime);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get in this process sees the new value.
        editor.apply();
    }

    public static String getUserPerferedTime(Context mContxt){
        SharedPreferences setForm = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        // With no stored value the default AMON holds, so a fresh install schedules the 11:11
        // alarm.
        String perferedTime = setForm.getString(TimePerference, UserPreference.AMON);
        return perferedTime;
    }

    public static void setUserPerferedRingTone(String perferRingTone, Context mContxt){
        SharedPreferences setting = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(RingTonePerference, perferRingTone);
        editor.apply();
    }

    public static String getUserPerferedRingTone(Context mContxt){
        SharedPreferences setForm = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        String perferedTime = setForm.getString(RingTonePerference, UserPreference.TakeBreathTone);
        return perferedTime;
    }

    public static boolean getIsFirstTIME(Context mContxt)
    {
        SharedPreferences perfered = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        // Reads true until setFirstTime stores false; nothing here sets it back to true.
        return perfered.getBoolean(isFirstTimeOpen,true);
    }

    public static void setFirstTime(Context mContxt){
        SharedPreferences setting = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(isFirstTimeOpen, false);
        editor.apply();
    }

    public static void setMessage(Context mContxt, String message)
    {
        SharedPreferences setting = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(GetMessage, message);
        editor.apply();
    }

    public static String getMessage(Context mContxt){
        SharedPreferences perfered = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);

        // The fallback comes from string resources, so it follows the device locale until
        // setMessage stores a value.
        return perfered.getString(GetMessage,mContxt.getString(R.string.push_content));
    }

    public static void setTitle(Context mContxt, String title){
        SharedPreferences setting = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(GetTitle, title);
        editor.apply();
    }

    public static String getTitle(Context mContxt){
        SharedPreferences perfered = mContxt.getSharedPreferences(perferenceName, Context.MODE_PRIVATE);
        return perfered.getString(GetTitle, mContxt.getString(R.string.push_title));
    }



}

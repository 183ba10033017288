/*
 * Runs the app's main screen: a settings bottom sheet where the user picks a reminder sound and a
 * reminder schedule (off, morning, evening or both), stored through UserPreference and applied by
 * rebuilding an Alarm. onCreate binds the views and starts two AsyncTasks, one fetching a
 * notification message and one fetching sharing text. It then restores the saved choices and
 * connects a GoogleApiClient for location. When the client connects and coarse location is
 * granted, sendLocation posts the last known coordinates with the advertising ID from a worker
 * thread, guarded in onConnected by isLocationSent. The icons open fixed web pages in WebActivity
 * or start sharing.
 */
package lanlarel.com.breathe1111;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanlarel.com.breathe1111.Service.Alarm;
import lanlarel.com.breathe1111.UserData.UserPreference;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Serves as its own connection and failure listener, so the location client calls onConnected,
 * onConnectionSuspended and onConnectionFailed back on this instance.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * The first three buttons form the sound group and the next four the schedule group. A click
     * selects one button in its group, draws it in the background color and turns the others
     * white.
     */
    private Button TakeBreath, MakeWish, LetGo, offButton, amOnButton, pmOnButton, bothOnButton;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Application context used for preferences, colors, media players and Alarm; it outlives this
     * activity.
     */
    private Context mContxt;
    private TextView ReminderTime, DoneButton, donate, notification_message;
    /**
     * Both fields are static, so every MainActivity instance shares them; getDefaultTracker builds
     * the tracker only while sTracker is still null.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    private ImageView info_icon, setting, icon, facebook_icon, twitter_icon;
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built against this activity in onCreate and shown by SharingFacebookMedia.
     */
    ShareDialog shareDialog;
    private final String FacebookSharingName = "com.facebook.katana";
    private final String TwitterSharingName = "com.twitter.android";
    /**
     * Written by getTwitterMessage on its background thread and read by SharingToSocialMedia; both
     * stay null until that task has run.
     */
    private String twitterMessage, twitterURL;
    /**
     * Checked and set only in onConnected and also set by onRequestPermissionsResult, so later
     * reconnections from onStart skip the send in onConnected.
     */
    private Boolean isLocationSent = false;
    /**
     * Request code handed to startResolutionForResult when a connection failure offers a
     * resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * One listener is shared by every preview player, so a new player can be made on each click
     * and each one frees itself when its playback ends.
     */
    private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    /**
     * Links the requestPermissions call in checkAndRequestPermissions to the case handled in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 333;

    /**
     * Sends the last known location at most once per activity instance. Reading the location
     * needs the coarse location permission, so without it nothing is read or sent here; the send
     * then comes from onRequestPermissionsResult.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // The permission is checked first because getLastLocation needs it; without it
        // mLastLocation keeps its earlier value, which is null on the first connect.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        if (mLastLocation != null) {
            if (!isLocationSent) {
            	if (checkAndRequestPermissions()) { // if we do not have permissions, do not
            		// try to send the location, because it will throw an exception
            		sendLocation();
                }
                // Set even when the permission check above returned false, so later connects skip
                // this block whatever that check said.
                isLocationSent = true;
            }
        }
    }

    /**
     * Nothing happens on suspension; when the client connects again, onConnected sends only if
     * isLocationSent is still false.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Analytics is set up before onResume, which sends the Home View hit through sTracker.
        sAnalytics = GoogleAnalytics.getInstance(this);
        sTracker = getDefaultTracker();
        mContxt = getApplicationContext();
        shareDialog = new ShareDialog(this);

        setting = (ImageView) findViewById(R.id.setting);
        icon = (ImageView) findViewById(R.id.icon);
        info_icon = (ImageView) findViewById(R.id.info_icon);
        facebook_icon = (ImageView) findViewById(R.id.facebook_icon);
        twitter_icon = (ImageView) findViewById(R.id.twttier_icon);
        donate = (TextView) findViewById(R.id.donate);
        ReminderTime = (TextView) findViewById(R.id.ReminderTime);
        notification_message = (TextView) findViewById(R.id.notification_message);
        // Both fetches run off the main thread; notification_message is bound just above because
        // the first task's onPostExecute writes to it.
        new getNotificationMessage().execute();
        new getTwitterMessage().execute();


        offButton = (Button) findViewById(R.id.offButton);
        amOnButton = (Button) findViewById(R.id.amOnButton);
        pmOnButton = (Button) findViewById(R.id.pmOnButton);
        bothOnButton = (Button) findViewById(R.id.BothOnButton);
        DoneButton = (TextView) findViewById(R.id.DoneButton);
        TakeBreath = (Button) findViewById(R.id.TakeBreath);
        MakeWish = (Button) findViewById(R.id.MakeWish);
        LetGo = (Button) findViewById(R.id.LetGo);


        // With peek height 0 and hideable set, STATE_HIDDEN takes the sheet fully off screen, and
        // the collapsed state used by Done also leaves nothing visible.
        View SettingMenu = findViewById(R.id.bottom_setting);
        mBottomSheetBehavior = BottomSheetBehavior.from(SettingMenu);
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


        // On the first launch the sheet opens expanded so the settings are seen, and the first run
        // is recorded through setFirstTime; getIsFirstTIME is read on every create.
        boolean isFirstTime = UserPreference.getIsFirstTIME(mContxt);
        if (isFirstTime) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            UserPreference.setFirstTime(mContxt);
        }


        // Launch extras open the intentions page after a delay: either both the mp_message_id and
        // mp_campaign_id strings are present, or the fromNotification boolean is true. getBoolean
        // gives false when that key is absent.
        if (getIntent().getExtras() != null) {

            Bundle extras = getIntent().getExtras();
            boolean cameFromNotification = extras.getBoolean("fromNotification");
            if (extras.getString("mp_message_id") != null && extras.getString("mp_campaign_id") != null) {
                showIntentionsWebView();
            }else if (cameFromNotification){
                showIntentionsWebView();
            }
        }
        // Listeners and restored selections are set before setAlarm, which cancels and sets up the
        // reminder again on every create.
        setupBottomSheetViews();
        setAlarm();



        // The client is built only while the field is null; onStart runs after onCreate and calls
        // connect on it again, and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        // Asks for coarse location up front; the user's answer arrives in
        // onRequestPermissionsResult, where a grant starts the location send.
        checkAndRequestPermissions();




        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Each opening of the settings sheet is reported as a Settings View screen hit.
                sTracker.setScreenName("Settings View");
                sTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });

        DoneButton.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        donate.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartDonateActvity();
            }
        });


        info_icon.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartbreatheActvity();
            }
        });

        facebook_icon.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharingFacebookMedia();
            }
        });

        twitter_icon.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharingToSocialMedia(TwitterSharingName);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so coming back from WebActivity or a share also counts as a Home
        // View.
        sTracker.setScreenName("Home View");
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Returns the shared tracker and creates it from the global_tracker XML configuration only the
     * first time; sAnalytics must already be assigned, which onCreate does just before calling
     * this.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Returns true when coarse location is already granted. Otherwise it starts the system
     * permission request and returns false at once, before the user answers. The list form lets
     * more permissions join the same request.
     */
    private boolean checkAndRequestPermissions() {

        int permissionCourseLocation = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION"); // this only checks if permission has been granted already

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCourseLocation != PackageManager.PERMISSION_GRANTED) { // if we don't have permission to access location
            listPermissionsNeeded.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST); // asks the user for the missing permissions
            return false;
        }
        return true;

    }

    /**
     * Only MY_PERMISSIONS_REQUEST is handled. Each granted entry reconnects the client, reads the
     * last location and sends it. If no location is known, sendLocation does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) { // for the permissions request
        // Results for other request codes are ignored, and an empty permissions array, as an
        // interrupted request gives, runs the loop zero times.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mGoogleApiClient.connect();
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        sendLocation();
                        // Set after the send is started, so a later onConnected does not post the
                        // location again.
                        isLocationSent = true;
                    }
                }
            }
        }
    }

    private void sendLocation() {

        // The network call and the advertising ID lookup both run on a new thread, because the
        // platform and the ads library reject them on the main thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // mLastLocation is read when the thread runs, not when it was started.
                    if (mLastLocation != null) {
                        String userID = "";
                        // If the advertising ID cannot be read, any exception leaves userid as an
                        // empty string and the post still goes out.
                        try {
                            userID = AdvertisingIdClient.getAdvertisingIdInfo(mContxt).getId();
                        } catch (Exception e) {
                            userID = "";
                        }


                        Double latitude = mLastLocation.getLatitude();
                        Double longitude = mLastLocation.getLongitude();
                        // For latitude 51.5 and longitude -0.12 the map becomes
                        // {"userLatitude":"51.5","userLongitude":"-0.12","userid":id,"fbuserid":"","userTimezone":""};
                        // JSONObject does not fix the key order.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userLatitude", latitude.toString());
                        map.put("userLongitude", longitude.toString());
                        map.put("userid", userID);
                        map.put("fbuserid",  "");
                        map.put("userTimezone", "");

                        JSONObject json = new JSONObject(map);

                        String url = "https://breathe.example/wp-admin/admin-post.php";

                        OkHttpClient client = new OkHttpClient();
                        // The whole JSON text travels as one multipart form field named json, next
                        // to fixed submit and action fields.
                        RequestBody requestBody = new MultipartBuilder()
                                .type(MultipartBuilder.FORM)
                                .addFormDataPart("json", json.toString())
                                .addFormDataPart("submit", "Post Podcast")
                                .addFormDataPart("action", "postsettings")
                                .build();
                        Request request = new Request.Builder()
                                .url(url)
                                .post(requestBody)
                                .build();
                        // execute blocks this worker thread until the server answers; reading the
                        // body to a string consumes it and the value is discarded.
                        Response response = client.newCall(request).execute();
                        // Read the response
                        response.body().string();
                        System.out.println("request = " + request);

                    }
                } catch (IOException e) {
                    // Only IOException is caught here; it is printed and the send is not tried
                    // again.
                    System.out.println("e = "+e);
                }

            }});
        thread.start();

    }

    /**
     * The Handler is created on the main thread during onCreate, so the WebActivity start runs
     * there 500 ms later, after the main screen has been set up.
     */
    private void showIntentionsWebView(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                StartIntentionsActvity();
            }
        }, 500); //.5 seconds


    }

    /**
     * Wires both button groups, then restores their selections from the stored preferences. Each
     * click saves the choice before it updates the preview, the label or the reminder.
     */
    private void setupBottomSheetViews(){

        TakeBreath.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                TakeBreath.setSelected(true);
                MakeWish.setSelected(false);
                LetGo.setSelected(false);
                TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                UserPreference.setUserPerferedRingTone(UserPreference.TakeBreathTone, mContxt);
                // Plays a preview of the chosen sound right away. The player is not kept, and is
                // released when the preview ends.
                MediaPlayer mp = MediaPlayer.create(mContxt, R.raw.tibetvoicebowl);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();
            }
        });

        MakeWish.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                TakeBreath.setSelected(false);
                MakeWish.setSelected(true);
                LetGo.setSelected(false);
                TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                UserPreference.setUserPerferedRingTone(UserPreference.MakeWishTone, mContxt);
                MediaPlayer mp = MediaPlayer.create(mContxt, R.raw.tibetbhajani);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();
            }
        });

        LetGo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                TakeBreath.setSelected(false);
                MakeWish.setSelected(false);
                LetGo.setSelected(true);
                TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                UserPreference.setUserPerferedRingTone(UserPreference.LetitGoneTone, mContxt);
                MediaPlayer mp = MediaPlayer.create(mContxt, R.raw.sitartampuravoice);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();
            }
        });

        // Off only cancels the reminder and never calls setAlarm, so no new reminder is set up.
        offButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                offButton.setSelected(true);
                amOnButton.setSelected(false);
                pmOnButton.setSelected(false);
                bothOnButton.setSelected(false);

                offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

                UserPreference.setUserPerferedTime(UserPreference.BOTHOFF, mContxt);
                ReminderTime.setText(getString(R.string.both_off));
                Alarm alarm = new Alarm(mContxt);
                alarm.CancelAlarmClock();

            }
        });

        amOnButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                offButton.setSelected(false);
                amOnButton.setSelected(true);
                pmOnButton.setSelected(false);
                bothOnButton.setSelected(false);

                offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

                // The time preference is saved before setAlarm runs, so it is already stored when
                // the Alarm is built again.
                UserPreference.setUserPerferedTime(UserPreference.AMON, mContxt);
                ReminderTime.setText(getString(R.string.reminder_time_am));
                setAlarm();
            }
        });

        pmOnButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                offButton.setSelected(false);
                amOnButton.setSelected(false);
                pmOnButton.setSelected(true);
                bothOnButton.setSelected(false);

                offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
                bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

                UserPreference.setUserPerferedTime(UserPreference.PMON, mContxt);
                ReminderTime.setText(getString(R.string.reminder_time_pm));
                setAlarm();
            }
        });

        bothOnButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                offButton.setSelected(false);
                amOnButton.setSelected(false);
                pmOnButton.setSelected(false);
                bothOnButton.setSelected(true);

                offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
                bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));

                // With both reminders on, the label depends on the current time through checkAMPM.
                UserPreference.setUserPerferedTime(UserPreference.BOTHON, mContxt);
                setAlarm();
                ReminderTime.setText(checkAMPM());
            }
        });

        // Sound restore: any stored value other than the TakeBreath or MakeWish tone, including an
        // unknown one, selects LetGo.
        if (UserPreference.getUserPerferedRingTone(mContxt).equals(UserPreference.TakeBreathTone)) {
            TakeBreath.setSelected(true);
            MakeWish.setSelected(false);
            LetGo.setSelected(false);
            TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
        } else if (UserPreference.getUserPerferedRingTone(mContxt).equals(UserPreference.MakeWishTone)) {
            TakeBreath.setSelected(false);
            MakeWish.setSelected(true);
            LetGo.setSelected(false);
            TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
        } else {
            TakeBreath.setSelected(false);
            MakeWish.setSelected(false);
            LetGo.setSelected(true);
            TakeBreath.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            MakeWish.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            LetGo.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
        }


        // Schedule restore: if the stored time matches none of the four constants, no button is
        // selected and ReminderTime keeps the text from the layout.
        if (UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.BOTHON)) {
            offButton.setSelected(false);
            amOnButton.setSelected(false);
            pmOnButton.setSelected(false);
            bothOnButton.setSelected(true);

            offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            ReminderTime.setText(checkAMPM());
        } else if (UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.BOTHOFF)) {
            offButton.setSelected(true);
            amOnButton.setSelected(false);
            pmOnButton.setSelected(false);
            bothOnButton.setSelected(false);

            offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

            ReminderTime.setText(getString(R.string.both_off));
        } else if (UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.AMON)) {
            offButton.setSelected(false);
            amOnButton.setSelected(true);
            pmOnButton.setSelected(false);
            bothOnButton.setSelected(false);

            offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

            ReminderTime.setText(getString(R.string.reminder_time_am));
        } else if (UserPreference.getUserPerferedTime(mContxt).equals(UserPreference.PMON)) {
            offButton.setSelected(false);
            amOnButton.setSelected(false);
            pmOnButton.setSelected(true);
            bothOnButton.setSelected(false);

            offButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            amOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));
            pmOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.background));
            bothOnButton.setTextColor(ContextCompat.getColor(mContxt, R.color.white));

            ReminderTime.setText(getString(R.string.reminder_time_pm));
        }

    }

    /**
     * Chooses which reminder label to show when both reminders are on, based on the current local
     * hour and minute.
     */
    private String checkAMPM(){
        // HOUR_OF_DAY gives 0 to 23 in the device's default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);

        // Debug output of the hour and minute under the tag reach.
        Log.d("reach",hour+"");
        Log.d("reach",minute+"");
        // PM is shown from 11:11 through 23:11 and AM otherwise. 10:45 fails hour >= 11 and gives
        // AM; 11:10 passes but meets the hour == 11 && minute <= 10 case and gives AM; 11:11 and
        // 22:59 give PM; 23:05 passes through minute <= 11 and gives PM; 23:30 fails and gives AM.
        if (hour >=11 && (hour < 23 || minute <= 11)) {
            if (hour == 11 && minute <= 10) {
                return getString(R.string.reminder_time_am);
            } else {
                return getString(R.string.reminder_time_pm);
            }

        } else {
            return getString(R.string.reminder_time_am);
        }
    }

    @Override
    protected void onStart() {
        // onCreate has already built the client, so it is not null when onStart calls connect.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // After this disconnect, the next onStart connects again and onConnected runs again, where
        // isLocationSent stops a second send.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If the failure has a resolution, its screen is started with the request code above;
        // otherwise only the error code is logged and no location is read.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Each of the three starters below opens WebActivity with a fixed page address in the url
     * extra.
     */
    private void StartIntentionsActvity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://breathe.example/intentions/");
        startActivity(intent);
    }


    private void StartDonateActvity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://breathe.example/how-it-works/");
        startActivity(intent);
    }

    private void StartbreatheActvity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://breathe.example/");
        startActivity(intent);
    }
    /**
     * Called on every create and after each schedule choice other than off; each call makes a new
     * Alarm and cancels before setupAlarm.
     */
    private void setAlarm(){
        Alarm alarm = new Alarm(mContxt);
        alarm.CancelAlarmClock();
        alarm.setupAlarm();
    }

    /**
     * Falls back to the built-in sharing text when twitterMessage is still null or empty, either
     * because the fetch has not finished or because it returned nothing. Sharing is offered only
     * when the named package is installed.
     */
    public void SharingToSocialMedia(String packagename) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        if (twitterMessage != null && !twitterMessage.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage + " " + twitterURL);
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharingurl) + " http://bit.ly/2paa5eT");
        }
        // setPackage limits the send to that one app, so no chooser appears; if the app is
        // missing, a toast is shown instead of starting the intent.
        boolean isAppInstalled = appInstallOrNot(packagename);

        if (isAppInstalled) {
            sendIntent.setPackage(packagename);
            startActivity(sendIntent);
        } else {
            Toast.makeText(getApplicationContext(), "You don't have this application installed", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shares a fixed link through the ShareDialog built in onCreate; the text fetched by
     * getTwitterMessage is not used here.
     */
    public void SharingFacebookMedia() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://breathe.example/social/"))
                .build();
        shareDialog.show(content);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that case
     * returns false.
     */
    private boolean appInstallOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Fetches in doInBackground and applies the result in onPostExecute on the main thread, where
     * views can be changed. messageList is a field so the list read in the background reaches
     * onPostExecute.
     */
    class getNotificationMessage extends AsyncTask<Void, Void, String> {

        List<GetNotificationMessage.message> messageList;
        @Override
        protected String doInBackground(Void... voids) {
            GetNotificationMessage notificationFetcher = new GetNotificationMessage();
            messageList = notificationFetcher.getDisplayMessage();
            return notificationFetcher.getMessage();
        }

        @Override
        protected void onPostExecute(String result) {

            // When notifications are off for the app, a warning replaces the fetched text, so the
            // result is not shown in that case.
            if (NotificationManagerCompat.from(mContxt).areNotificationsEnabled()) {
                notification_message.setText(result);
            } else {
                String newResult = "***Notifications must be turned ON for app in order for app to work properly***";
                notification_message.setText(newResult);
            }

            // One entry is picked at random and stored as both message and title; with 4 messages,
            // nextInt(4) gives an index from 0 to 3. A null or empty list leaves the stored values
            // unchanged.
            if (messageList != null && !messageList.isEmpty()) {
                Random rand = new Random();
                int curr = rand.nextInt(messageList.size());
                UserPreference.setMessage(mContxt, messageList.get(curr).notification);
                UserPreference.setTitle(mContxt, messageList.get(curr).title);
            }

        }
    }

    /**
     * Only doInBackground is overridden: it writes twitterMessage and twitterURL from the worker
     * thread for SharingToSocialMedia to read, and nothing runs on the main thread afterwards.
     */
    class getTwitterMessage extends AsyncTask<Void, Void, String> {

        List<GetTwitterMessage.tweet> tweetsList;

        @Override
        protected String doInBackground(Void... voids) {
            GetTwitterMessage twitterFetcher = new GetTwitterMessage();
            tweetsList = twitterFetcher.getTwitterMessage();
            twitterMessage = twitterFetcher.getTweet();
            twitterURL = twitterFetcher.getTweetURL();
            return twitterFetcher.getTweet();
        }
    }
}

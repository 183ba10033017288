/*
 * Tests the activity that asks for storage permission once the SDK is initialised with an activity
 * showing and no grant. Setup takes the intent that init started and builds the activity from it.
 * Each test then feeds in a permission result through answer, and after a denial drives the dialog
 * through click. Listening is checked by counting content observers on the external images table:
 * a grant must leave exactly one, and the refusal paths none.
 */
package com.wellatro.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LeanStoragePermissionActivityTest extends SdkCase {

    /**
     * The one permission the activity is expected to request; it is also passed back as the
     * permissions array of each result delivered by hand.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
    private LeanStoragePermissionActivity asking;

    @Before
    public void askedByInit() {
        init();
        visible();
        // init without a grant makes the SDK start this activity once an activity is visible, so
        // the started intent is taken from the application and the activity is built from it with
        // the extras the SDK put in.
        asking = Robolectric.buildActivity(LeanStoragePermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void answer(int result) {
        // The result callback is called directly, with the request code of the last recorded
        // request, so the activity sees a reply to its own request.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, STORAGE, new int[]{result});
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The dialog's button handling goes through the main looper, so the looper is idled before
        // anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantingStartsListeningAndFinishes() {
        assertArrayEquals(STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // The permission is granted on the application before the result arrives, so the
        // permission state matches the reported result.
        grant();
        answer(PackageManager.PERMISSION_GRANTED);
        // One observer on the images table means listening started exactly once.
        assertEquals(1, observers());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void denyingOffersSettingsAndReturningWithPermissionStartsListening() {
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(asking.isFinishing());
        click(AlertDialog.BUTTON_POSITIVE);
        IntentForResult settings = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:lanlarel.com.breathe1111", settings.intent.getDataString());
        assertEquals(1990, settings.requestCode);
        // The result code delivered below is RESULT_CANCELED, so only the permission granted here
        // can lead the activity to start listening.
        grant();
        shadowOf(asking).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, observers());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void cancellingTheDialogFinishes() {
        answer(PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(asking.isFinishing());
        // Resetting the finishing flag lets the same activity show that cancelling the dialog, not
        // only its negative button, finishes it.
        shadowOf(asking).resetIsFinishing();
        answer(PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(asking.isFinishing());
        // Neither refusal path registered an observer.
        assertEquals(0, observers());
    }
}

/*
 * Tests what WellaTro.init does at start. Options cached by an earlier session are flagged for
 * refresh. Without permission, the storage request waits for a visible activity and registers no
 * observer. With permission, the media store is observed once however often init runs and the
 * activity cycles.
 */
package com.wellatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellatro.dao.LeanOptionsDao;
import com.wellatro.service.data.SchemeResponse;
import com.wellatro.service.data.Sections;
import com.wellatro.service.data.Users;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WellaTroInitTest extends SdkCase {

    @Test
    public void newSessionMarksCachedOptionsForRefresh() {
        grant();
        LeanOptionsDao options = dao().options();
        // Options for indexes 0 to 2, plus users and sections, are saved before init, so only init
        // can have set their refresh flags.
        for (int i = 0; i < 3; i++) {
            options.saveOptions(i, new SchemeResponse());
        }
        options.saveUsers(new Users());
        options.saveSections(new Sections());
        init();
        options = dao().options();
        for (int i = 0; i < 3; i++) {
            assertTrue(options.getOptions(i).needsRefresh());
        }
        assertTrue(options.getUsers().needsRefresh());
        assertTrue(options.getSections().needsRefresh());
    }

    @Test
    public void waitsForVisibleActivityThenAsksForStoragePermission() {
        init();
        // With no activity shown, init starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        visible();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(LeanStoragePermissionActivity.class.getName(), asked.getComponent().getClassName());
        // The request is started from the application context, where Android requires the new-task
        // flag.
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, observers());
    }

    @Test
    public void withPermissionListensToMediaStoreOnceAcrossInits() {
        grant();
        init();
        ActivityController<Activity> shown = visible();
        assertEquals(1, observers());
        init();
        shown.pause().resume();
        // A second init and a pause/resume cycle must not add a second observer.
        assertEquals(1, observers());
    }
}

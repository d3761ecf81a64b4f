/*
 * Launcher tests, plus the helpers that EditorTest and SaveShareTest build on: grantStorage,
 * openEditor and await. openEditor goes through StartActivity's create button as a user would and
 * checks that the intent names MainActivity, so every editor in these tests opens from the
 * launcher's own intent. Whether storage was granted before openEditor decides which path the
 * editor takes, as the two tests here show.
 */
package com.callenia.stylish.namemaker.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Opens the editor from the launcher screen, as a user does. */
    static MainActivity openEditor() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.start_create).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the launcher's intent passes any extras it set on to the editor, and setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void grantStorage() {
        // Grants the permission to the application; call it before openEditor, because the editor
        // checks the permission as soon as it opens.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper run what other threads post to it until done, as the app's own loop would. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each a 10 ms real sleep, which gives other threads time,
        // followed by 10 ms of looper time, which runs what they posted; that is about 5 seconds
        // in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherOpensEditorAndMyWork() {
        grantStorage();
        MainActivity main = openEditor();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.sticker_view));
        // The background grid must be attached to a parent in the editor's layout.
        assertNotNull(main.findViewById(R.id.gridView).getParent());

        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.start_mywork).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), intent.getComponent().getClassName());
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
        assertFalse(done.isFinishing());
        // With no pictures saved, My Work stays open, shows this toast and hides its grid.
        assertEquals("No Image Save Yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, done.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void editorClosesWhenStorageIsDenied() {
        MainActivity main = openEditor();
        // Without the permission, the editor first shows a dialog, and its positive button leads
        // to the system permission request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click left queued on the main looper before the request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The editor must make its request under code 123, the same code it is answered with
        // below.
        assertEquals(123, request.requestCode);
        main.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied answer closes the editor.
        assertTrue(main.isFinishing());
    }
}

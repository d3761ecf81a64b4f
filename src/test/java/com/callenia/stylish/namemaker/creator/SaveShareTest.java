/*
 * Robolectric tests of what follows a save. They cover the JPEG written into ImageStorage's app
 * folder, PhotoShare_Activity, which shows, keeps, deletes or shares that picture, and the My Work
 * screen that lists saved pictures. Most tests begin with save, which opens a fresh editor, adds a
 * name, saves and sets the main field along the way. photoShare then builds PhotoShare_Activity
 * from the intent that save returned and waits for its picture, so the two helpers are used in
 * that order.
 */
package com.callenia.stylish.namemaker.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.callenia.stylish.namemaker.creator.utils.ImageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    /**
     * Set by save, so it is only valid after save has run in the same test.
     */
    private MainActivity main;

    /** Adds a name in the editor and saves; returns the intent that opens PhotoShare_Activity. */
    private Intent save() {
        StartTest.grantStorage();
        main = StartTest.openEditor();
        main.findViewById(R.id.image_customtext).performClick();
        ((EditText) main.findViewById(R.id.gather_edit)).setText("ALICE");
        main.findViewById(R.id.confirm_image).performClick();
        // Saving starts the next screen; when saving fails, nothing is started and the method
        // returns null.
        main.findViewById(R.id.image_save).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens PhotoShare_Activity on the saved picture and waits for it to be shown. */
    private ActivityController<PhotoShare_Activity> photoShare(Intent intent) throws Exception {
        ActivityController<PhotoShare_Activity> controller =
                Robolectric.buildActivity(PhotoShare_Activity.class, intent).setup();
        ImageView image = controller.get().findViewById(R.id.finalimg);
        // The picture reaches finalimg after setup returns, so the helper waits for it before any
        // test reads it.
        StartTest.await(() -> image.getDrawable() != null);
        return controller;
    }

    private static boolean near(int a, int b) {
        // Alpha is ignored, and each of red, green and blue may differ by up to 11 to absorb JPEG
        // error; for example, 0xFF0A0A0A is near black because each channel differs by 10.
        return Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) < 12 && Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)) < 12
                && Math.abs((a & 0xFF) - (b & 0xFF)) < 12;
    }

    @Test
    public void saveWritesBackgroundAndNameAsJpegAndOpensPhotoShare() throws Exception {
        Intent intent = save();
        // Saving closes the editor.
        assertTrue(main.isFinishing());
        assertEquals(PhotoShare_Activity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the folder's name and the screen width as the picture resolution, and
        // its data is the saved file's path.
        assertEquals(ImageStorage.getAppFolder().getName(), intent.getStringExtra("foldername"));
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, intent.getIntExtra("picresolution", 0));
        File file = new File(intent.getData().getPath());
        assertEquals(ImageStorage.getAppFolder(), file.getParentFile());

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        int background = BitmapFactory.decodeResource(main.getResources(), R.drawable.f03).getPixel(0, 0);
        int backgroundPixels = 0;
        int blackPixels = 0;
        for (int pixel : pixels) {
            backgroundPixels += near(pixel, background) ? 1 : 0;
            blackPixels += near(pixel, 0xFF000000) ? 1 : 0;
        }
        // More than half the pixels must match the default background f03, and over 100 must be
        // near black, which the test takes as the drawn name.
        assertTrue(backgroundPixels > pixels.length / 2);
        assertTrue(blackPixels > 100);

        // The first insert into the content resolver must record the file's absolute path in
        // MediaStore's DATA column.
        ContentValues values = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.Images.Media.DATA));

        // Empties and removes the folder, then puts a plain file at its path.
        // ImageStorage.getPicturesDirectory sees that the path exists and makes no folder, so
        // nothing can be written inside it.
        for (File picture : ImageStorage.getAppFolder().listFiles()) {
            picture.delete();
        }
        ImageStorage.getAppFolder().delete();
        assertTrue(ImageStorage.getAppFolder().createNewFile());
        // With no folder to write to, save must start nothing and show the failure toast.
        assertNull(save());
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoShareShowsThePictureAndSaveKeepsIt() throws Exception {
        Intent intent = save();
        ActivityController<PhotoShare_Activity> controller = photoShare(intent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.finalimg)).getDrawable())
                .getBitmap();
        // The picture is shown at the screen width, the same value that save passed as
        // picresolution.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, shown.getWidth());

        // The first press of save_btn keeps the picture; a second press only reports that it is
        // already kept.
        controller.get().findViewById(R.id.save_btn).performClick();
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.save_btn).performClick();
        assertEquals("Image already saved in SD card.", ShadowToast.getTextOfLatestToast());
        // After a save press, the file outlives the activity;
        // leavingPhotoShareWithoutSaveDeletesThePicture checks the opposite case.
        controller.pause().stop().destroy();
        assertTrue(new File(intent.getData().getPath()).exists());

        File notPicture = new File(ImageStorage.getAppFolder(), "note.jpg");
        // new Intent(intent) keeps the extras that save put in, so only the data differs. This
        // empty .jpg file makes PhotoShare_Activity finish itself with the format toast.
        new FileOutputStream(notPicture).close();
        PhotoShare_Activity unreadable = Robolectric.buildActivity(PhotoShare_Activity.class,
                new Intent(intent).setData(Uri.fromFile(notPicture))).setup().get();
        StartTest.await(unreadable::isFinishing);
        assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingPhotoShareWithoutSaveDeletesThePicture() throws Exception {
        Intent intent = save();
        // Destroying the screen without a save press must remove the saved file.
        photoShare(intent).pause().stop().destroy();
        assertFalse(new File(intent.getData().getPath()).exists());
    }

    @Test
    public void shareOffersACopyInTheAppFolderThroughTheFileProvider() throws Exception {
        Intent intent = save();
        PhotoShare_Activity activity = photoShare(intent).get();
        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM must be a URI under the app's
        // FileProvider authority.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.callenia.stylish.namemaker.creator.provider", stream.getAuthority());
        // The URI's last segment names a file in the app folder that differs from the saved file,
        // so a copy is shared rather than the original.
        File copy = new File(ImageStorage.getAppFolder(), stream.getLastPathSegment());
        assertTrue(copy.exists());
        assertNotEquals(intent.getData().getLastPathSegment(), copy.getName());
    }

    @Test
    public void facebookAndInstagramShareOnlyWhenInstalled() throws Exception {
        Intent intent = save();
        PhotoShare_Activity activity = photoShare(intent).get();
        // With neither app installed, the fb and share_insta buttons only show a toast.
        activity.findViewById(R.id.fb).performClick();
        assertEquals("Facebook is not Installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share_insta).performClick();
        assertEquals("Instagram is not Installed", ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package alone is not enough: the only app that answers an image/jpeg
        // ACTION_SEND is a different package, so the fb button still starts nothing.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mail);
        activity.findViewById(R.id.fb).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = facebook.packageName;
        share.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        // Once the package itself answers an image/jpeg ACTION_SEND, the button starts an intent
        // that wraps a send aimed at that package, carrying the saved file's own URI rather than a
        // provider copy.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), share);
        activity.findViewById(R.id.fb).performClick();
        Intent target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(facebook.packageName, target.getPackage());
        assertEquals(intent.getData(), target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myWorkShowsSavedPicturesAndOpensTheTappedOne() throws Exception {
        StartTest.grantStorage();
        // Two pictures of different sizes are written straight into the app folder, so My Work has
        // exactly these two to list.
        ImageStorage.saveBitmap("a.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ImageStorage.saveBitmap("b.jpg", Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888));
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.start_mywork).performClick();
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        GridView grid = done.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Thumbnails load after setup, so the wait holds until both cells exist and the second one
        // shows its picture.
        StartTest.await(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);

        // The adapter items are file paths in an order the test does not rely on, so it looks for
        // the one ending in b.jpg.
        int position = ((String) grid.getAdapter().getItem(0)).endsWith("b.jpg") ? 0 : 1;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent view = shadowOf(done).getNextStartedActivity();
        assertEquals(View_Activity.class.getName(), view.getComponent().getClassName());
        View_Activity viewer = Robolectric.buildActivity(View_Activity.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.view_image)).getDrawable()).getBitmap();
        // The viewer must show b.jpg at its full 60x20 size.
        assertEquals(60, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }
}

/*
 * Robolectric tests that drive the editor the way a user does, by clicks and touch events, and
 * judge the result by drawing the editimage view into pixels and counting exact colours. The
 * @Before step gives each test a fresh editor, opened through the launcher with storage already
 * granted. Gallery backgrounds pass through three helpers that must run in order: pick, crop, then
 * customBackground. Each helper consumes entries from Robolectric's queue of started activities,
 * so a skipped step leaves the next one reading the wrong intent.
 */
package com.callenia.stylish.namemaker.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.callenia.stylish.namemaker.creator.utils.ResourceHelper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Replaced before each test, so no sticker or background carries over from one test to the
     * next.
     */
    private MainActivity main;

    @Before
    public void openEditor() {
        // Granted first, because without the permission the editor asks for it in a dialog
        // instead, as StartTest's denied case shows.
        StartTest.grantStorage();
        main = StartTest.openEditor();
    }

    /**
     * Opens the text input, types the name and confirms it, which adds the name to the editing
     * area as a sticker in whatever colour and font are current.
     */
    private void addName(String name) {
        main.findViewById(R.id.image_customtext).performClick();
        ((EditText) main.findViewById(R.id.gather_edit)).setText(name);
        main.findViewById(R.id.confirm_image).performClick();
    }

    private void click(String id) {
        // The id is looked up by its resource name so that loops can build names such as "c7" or
        // "f12" from a counter.
        main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName())).performClick();
    }

    private static int[] render(View view) {
        // The bitmap takes the view's laid-out size; a view that has not been measured has a width
        // or height of zero, and Bitmap.createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels come back row by row, so index 0 is the top-left corner and index y * width + x
        // is pixel (x, y).
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private int[] render() {
        // editimage holds both the chosen background and the stickers, so one render shows
        // everything a user would see.
        return render(main.findViewById(R.id.editimage));
    }

    private static int count(int[] pixels, int color) {
        int n = 0;
        for (int pixel : pixels) {
            // Only exact ARGB matches count; anti-aliased edge pixels blend with the background
            // and are missed, which is why tests ask for more than 100 matches rather than an
            // exact number.
            if (pixel == color) {
                n++;
            }
        }
        return n;
    }

    private int colorOf(int drawable) {
        // Decodes the drawable and reads its top-left pixel; tests compare this value with
        // render()[0] to tell which background is shown.
        return BitmapFactory.decodeResource(main.getResources(), drawable).getPixel(0, 0);
    }

    private void drag(float dx, float dy) {
        View view = main.findViewById(R.id.sticker_view);
        // The gesture starts at the centre of sticker_view, moves once by (dx, dy) and lifts
        // there; all three events share one timestamp.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Taps the cell that holds the view at its centre, as a finger does, through the label that lies on top. */
    private void tap(String id) {
        // The cast of getParent to View works only while the named view sits directly inside its
        // cell.
        View cell = (View) main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()))
                .getParent();
        // Idling first lets pending layout finish, so the cell has a real size and its centre
        // falls inside it.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        float x = cell.getWidth() / 2f;
        float y = cell.getHeight() / 2f;
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A touch that ends in a click has the click posted to the main looper rather than run at
        // once, so this second idle is what actually applies the choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 400x200 JPEG, green in its left quarter and red elsewhere. */
    private static Uri picture(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Red fills the whole bitmap, then a green rectangle covers columns 0 to 99 of the 400,
        // which is the left quarter.
        bitmap.eraseColor(0xFFFF0000);
        Paint paint = new Paint();
        paint.setColor(0xFF00FF00);
        new Canvas(bitmap).drawRect(0, 0, 100, 200, paint);
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 still goes through lossy JPEG, so colours read back later are only near
            // the originals; reddish allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture in the gallery and returns CropBackground, which the pick starts. */
    private CropBackground pick(Uri uri) {
        main.findViewById(R.id.image_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Fails the test if the editor asked for the gallery under any other request code.
        assertEquals(9072, request.requestCode);
        // startActivityForResult is also recorded as a plain started activity, so this drops that
        // entry; the next read then returns the intent that the result itself starts.
        shadowOf(main).getNextStartedActivity();
        // Delivers the picked file's URI as the gallery's answer, and the editor reacts by
        // starting CropBackground.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // setup runs create, start and resume, and during these CropBackground already asks for a
        // crop of the picture, which crop reads next.
        return Robolectric.buildActivity(CropBackground.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the crop CropBackground asked for and hands its result back. */
    private static void crop(CropBackground cropBackground) {
        ShadowActivity.IntentForResult request = shadowOf(cropBackground).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        // Drops the plain-started copy of the same crop request, for the same reason as in pick.
        shadowOf(cropBackground).getNextStartedActivity();
        // UCropActivity runs for real from the request intent and settles its result during setup,
        // so the code and data it set can be read straight away.
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        // Whatever UCrop produced, success or error, goes back to CropBackground as the answer to
        // its request.
        shadowOf(cropBackground).receiveResult(request.intent, shadowOf(uCrop).getResultCode(),
                shadowOf(uCrop).getResultIntent());
    }

    /** Opens the editor that CropBackground hands the crop to, and returns the cropped picture. */
    private static Bitmap customBackground(CropBackground cropBackground) {
        Intent intent = shadowOf(cropBackground).getNextStartedActivity();
        MainActivity edited = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The identity check ties the new editor's background to the bitmap object kept in the
        // static CropBackground.selectedBitmap.
        assertSame(CropBackground.selectedBitmap,
                ((BitmapDrawable) edited.findViewById(R.id.editimage).getBackground()).getBitmap());
        // The crop output is read back from CropBackground's cache file so that its width and
        // height can be checked.
        return BitmapFactory.decodeFile(new File(cropBackground.getCacheDir(), "SampleCropImage.jpg").getPath());
    }

    private static boolean reddish(int color) {
        // Shifts bind tighter than &, so each term is one 8-bit channel. Pure red 0xFFFF0000 gives
        // r 255, g 0 and b 0 and passes; pure green gives r 0 and fails. The wide limits absorb
        // JPEG error.
        return (color >> 16 & 0xFF) > 200 && (color >> 8 & 0xFF) < 80 && (color & 0xFF) < 80;
    }

    @Test
    public void gridShowsBackgroundsAndATappedOneBecomesTheBackground() throws Exception {
        GridView grid = main.findViewById(R.id.gridView);
        // The default grid offers 99 backgrounds, and f03 is the one shown at the start.
        assertEquals(99, grid.getAdapter().getCount());
        assertEquals(colorOf(R.drawable.f03), render()[0]);

        // image_defaultbg switches the same grid to a set of 27.
        main.findViewById(R.id.image_defaultbg).performClick();
        assertEquals(27, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getAdapter().getView(26, null, grid);
        // A cell's picture is set after getView returns, so the test waits for it before reading
        // its colour.
        StartTest.await(() -> cell.getDrawable() != null);
        assertEquals(colorOf(R.drawable.f26), ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(0, 0));
        // Clicking position 26, the last cell, must make its picture the editor background.
        grid.performItemClick(cell, 26, 26);
        assertEquals(colorOf(R.drawable.f26), render()[0]);
    }

    @Test
    public void confirmedNameIsDrawnInTheChosenColourAndFont() {
        main.findViewById(R.id.image_customtext).performClick();
        // Colour ids start at c1 while ResourceHelper.colors starts at index 0, so c3 is
        // colors[2]; font f2 is chosen before the name is typed.
        click("c3");
        click("f2");
        ((EditText) main.findViewById(R.id.gather_edit)).setText("Alice");
        main.findViewById(R.id.confirm_image).performClick();
        // A confirmed name closes the text input panel.
        assertEquals(View.GONE, main.findViewById(R.id.text_relative).getVisibility());
        int[] drawn = render();
        assertTrue(count(drawn, ResourceHelper.colors[2]) > 100);
        // Choosing the font that is already in use must redraw nothing, so every pixel stays
        // equal.
        click("f2");
        assertTrue(Arrays.equals(drawn, render()));
    }

    @Test
    public void emptyNameAddsNothingAndCancelClosesAndClearsTheInput() {
        View input = main.findViewById(R.id.text_relative);
        EditText edit = main.findViewById(R.id.gather_edit);
        main.findViewById(R.id.image_customtext).performClick();
        // Confirming while the field is still empty keeps the panel open and adds no sticker, so
        // no pixel of the first colour appears.
        main.findViewById(R.id.confirm_image).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(0, count(render(), ResourceHelper.colors[0]));

        edit.setText("Bob");
        // Cancel both hides the panel and empties the field, discarding the typed "Bob".
        main.findViewById(R.id.cancel_image).performClick();
        assertEquals(View.GONE, input.getVisibility());
        assertEquals("", edit.getText().toString());
        assertEquals(0, count(render(), ResourceHelper.colors[0]));
    }

    @Test
    public void coloursAndFontsRestyleTheCurrentSticker() {
        addName("ALICE");
        // Each of the 20 colour buttons recolours the one sticker already added, and c(i+1) must
        // show more than 100 pixels of colors[i].
        for (int i = 0; i < 20; i++) {
            click("c" + (i + 1));
            assertTrue("c" + (i + 1), count(render(), ResourceHelper.colors[i]) > 100);
        }
        EditText edit = main.findViewById(R.id.gather_edit);
        int[] before = render();
        for (int i = 0; i < 20; i++) {
            Typeface editFont = edit.getTypeface();
            // Fonts are chosen through tap, a real touch on the cell, rather than through
            // performClick on the view.
            tap("f" + (i + 1));
            int[] after = render();
            // Each font must change the drawing compared with the font before it, and the input
            // field must receive a different Typeface object. Only consecutive fonts are compared,
            // not all twenty with each other.
            assertFalse("f" + (i + 1), Arrays.equals(before, after));
            assertNotSame(editFont, edit.getTypeface());
            before = after;
        }
    }

    @Test
    public void dragMovesTheStickerInsideTheViewUntilLocked() {
        addName("ALICE");
        int[] start = render();
        // A drag of 1000 pixels up and to the left reaches past the view's edge. The picture must
        // change while the count of colors[0] pixels stays the same.
        drag(-1000, -1000);
        int[] moved = render();
        assertFalse(Arrays.equals(start, moved));
        assertEquals(count(start, ResourceHelper.colors[0]), count(moved, ResourceHelper.colors[0]));

        // After image_lock, touches must leave the picture exactly as it was.
        main.findViewById(R.id.image_lock).performClick();
        drag(60, 60);
        assertTrue(Arrays.equals(moved, render()));
    }

    @Test
    public void pickedPictureComesBackAsTheCustomBackground() throws Exception {
        // Picking and cropping without changing any option keeps the whole 400x200 picture.
        CropBackground cropBackground = pick(picture(main));
        crop(cropBackground);
        Bitmap background = customBackground(cropBackground);
        assertEquals(400, background.getWidth());
        assertEquals(200, background.getHeight());
    }

    @Test
    public void customRatioAndMaxSizeReachTheCrop() throws Exception {
        Uri uri = picture(main);
        CropBackground cropBackground = pick(uri);
        // Drops the crop that CropBackground started on its own, both its request and its started
        // copy, so that only the crop with the options set below is run.
        shadowOf(cropBackground).getNextStartedActivityForResult();
        shadowOf(cropBackground).getNextStartedActivity();
        ((RadioGroup) cropBackground.findViewById(R.id.radio_group_aspect_ratio)).check(R.id.radio_custom);
        ((EditText) cropBackground.findViewById(R.id.edit_text_ratio_x)).setText("1");
        ((EditText) cropBackground.findViewById(R.id.edit_text_ratio_y)).setText("1");
        // Toggles the maximum-size checkbox so that the width and height typed next are used.
        cropBackground.findViewById(R.id.checkbox_max_size).performClick();
        ((EditText) cropBackground.findViewById(R.id.edit_text_max_width)).setText("100");
        ((EditText) cropBackground.findViewById(R.id.edit_text_max_height)).setText("100");
        // Handing the picture in again through onActivityResult with request code 1 makes
        // CropBackground start a new crop, now with the options set above.
        cropBackground.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        crop(cropBackground);
        Bitmap background = customBackground(cropBackground);
        // A 1:1 ratio capped at 100 by 100 must give exactly 100x100.
        assertEquals(100, background.getWidth());
        assertEquals(100, background.getHeight());
        // In the source, green covers columns 0 to 99, so a red pixel near the left edge of the
        // result shows the square was not cut from the source's left edge.
        assertTrue(reddish(background.getPixel(2, 50)));
    }

    @Test
    public void cancelledPickChangesNothingAndAnUnreadablePictureShowsTheCropError() throws Exception {
        main.findViewById(R.id.image_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        // A cancelled gallery pick with no data must start nothing and leave the starting
        // background f03.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(colorOf(R.drawable.f03), render()[0]);

        File notPicture = new File(main.getCacheDir(), "note.jpg");
        // An empty file with a .jpg name cannot be decoded, so the crop fails; CropBackground then
        // opens no editor and shows the error toast instead.
        new FileOutputStream(notPicture).close();
        CropBackground cropBackground = pick(Uri.fromFile(notPicture));
        crop(cropBackground);
        assertNull(shadowOf(cropBackground).getNextStartedActivity());
        assertEquals("The picture cannot be read", ShadowToast.getTextOfLatestToast());
    }
}

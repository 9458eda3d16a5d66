/*
 * Runs one suite of Robolectric tests against an editor activity, with native graphics so bitmaps
 * hold real pixels. The tests open the editor and drive it with clicks, grid taps, activity and
 * permission results, and built touch events. They then check views, pixels, toasts, started
 * intents and saved files. Every action idles the main looper so posted work runs, and waitFor
 * polls for background loads. tearDown resets the static frame index and the library caches, so no
 * test sees another test's state.
 */
package com.evrorex.gardenphotoframes.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrorex.gardenphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import common.AppConfig;
import common.StickerView;

/**
 * The jobs of an editor, run through PortraitActivity and SquareActivity alike: each subclass names
 * its editor's views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTest
{
    /**
     * The editor class under test and the name of its declared Bitmap field for the current photo,
     * which pickPhoto reads by reflection.
     */
    final Class<? extends Activity> editor;
    final String photoField;
    final int photoButton, frameButton, textButton, stickerButton, saveButton, editorArea, photoView,
            framePanel, frameGrid, stickerPanel, stickerGrid, cameraOption, galleryOption, closeButton;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can recreate the activity; activity must then be replaced by the new
     * instance, as the camera test does.
     */
    org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    Activity activity;

    /**
     * ids needs at least fourteen entries in the order of the fields; fewer throw
     * ArrayIndexOutOfBoundsException, and any extra ones are ignored.
     */
    EditorTest(Class<? extends Activity> editor, String photoField, int... ids)
    {
        this.editor = editor;
        this.photoField = photoField;
        photoButton = ids[0];
        frameButton = ids[1];
        textButton = ids[2];
        stickerButton = ids[3];
        saveButton = ids[4];
        editorArea = ids[5];
        photoView = ids[6];
        framePanel = ids[7];
        frameGrid = ids[8];
        stickerPanel = ids[9];
        stickerGrid = ids[10];
        cameraOption = ids[11];
        galleryOption = ids[12];
        closeButton = ids[13];
    }

    @After
    public void tearDown() throws Exception
    {
        // The frame index is static, so a test that sets it, for example to 3, would otherwise
        // change the frame the next test opens with.
        AppConfig.selectedFrame = 0;
        resetSingletons();
    }

    /**
     * Glide and FileProvider keep what they found in statics, and each test has new folders.
     */
    static void resetSingletons() throws Exception
    {
        Glide.tearDown();
        // The private static cache is found by name, so a missing field makes getDeclaredField
        // throw NoSuchFieldException; get(null) works because the field is static.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    void open(boolean online)
    {
        if (!online)
        {
            // With no active network, AppConfig.canShowAds returns false and saving skips the ad
            // dialog; online keeps Robolectric's default network, which the online save test needs
            // in order to get the dialog.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // setup drives the activity through create, start and resume until it is visible; the idle
        // that follows runs posted layout and load work.
        controller = Robolectric.buildActivity(editor).setup();
        activity = controller.get();
        idle();
    }

    static void idle()
    {
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Runs at most 500 rounds of 20 ms, about ten seconds. Sleeping lets background threads
        // finish and idling delivers what they posted. If the condition is still false after that,
        // the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void click(int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps item i of a grid, laid out as it is shown.
     */
    void tapItem(int grid, int i)
    {
        RecyclerView recycler = activity.findViewById(grid);
        // The exact 4000 px height lays out enough rows; findViewHolderForAdapterPosition gives
        // null for an item without a view, and the click would then throw NullPointerException.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 4000);
        recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    int frameColor(int i)
    {
        // The corner pixel of the decoded frame drawable serves as its fingerprint, compared with
        // the same pixel of what the background shows.
        return BitmapFactory.decodeResource(context.getResources(), AppConfig.frameImages[i]).getPixel(0, 0);
    }

    static int shownColor(ImageView view)
    {
        // A drawable that is not a BitmapDrawable, or no drawable at all, yields 0, so waitFor
        // keeps polling until the loaded bitmap arrives.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    static Bitmap drawn(View view)
    {
        // view.draw paints in the view's own coordinates without its translation, scale or
        // rotation, which the parent applies; a view not yet laid out has zero size, and
        // createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int centreColor(View view)
    {
        Bitmap bitmap = drawn(view);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY)
    {
        long time = SystemClock.uptimeMillis();
        // The coordinates are local to the view the events are dispatched to, and all three events
        // share one down time; equal from and to points make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * Two fingers 20 px apart across (x, y) spread to 40 px apart down through it.
     */
    static void pinch(View view, float x, float y)
    {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] from = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent.PointerCoords[] to = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        from[0].x = x - 10;
        from[0].y = y;
        from[1].x = x + 10;
        from[1].y = y;
        to[0].x = to[1].x = x;
        to[0].y = y - 20;
        to[1].y = y + 20;
        // The second finger's index goes into the pointer index bits of the action, so the pointer
        // down and up events refer to that finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Traced through PhotoSortrView: after the second finger goes down, the span is 20 and the
        // angle 0. The move gives span 40 and angle atan2(40, 0) = 90 degrees, with the midpoint
        // unchanged. So the scale doubles, the rotation grows by 90 and the translation stays.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
        {
            // The first down and the last up carry one pointer, which takes the first coordinate
            // entry; the other events carry both fingers, with the spread points used from the
            // move on.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, actions[i], i == 0 || i == 4 ? 1 : 2, fingers,
                    i < 2 ? from : to, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle();
    }

    File[] saved()
    {
        // getExternalFilesDir creates the folder if needed, so before any save this lists no files
        // rather than giving null.
        return activity.getExternalFilesDir("SavedImages").listFiles();
    }

    void assertSharedSavedPicture()
    {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, saved().length);
        // The shared value is a content Uri made of the provider authority, the saved path name
        // and the file name, not a file Uri.
        assertEquals("content://com.evrorex.gardenphotoframes.provider/saved/" + saved()[0].getName(), share.getStringExtra("imageUri"));
    }

    static byte[] jpeg(int color, int width, int height)
    {
        // A JPEG at quality 100 is still lossy, which is why colours are compared within
        // assertColor's tolerance.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static void assertColor(int expected, int actual)
    {
        // Each of red, green and blue may differ by at most 11, and alpha is ignored; for example,
        // an expected 0000FF passes with an actual 0306F8, and a failure reports the actual colour
        // in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    int stickers()
    {
        ViewGroup area = activity.findViewById(editorArea);
        int count = 0;
        for (int i = 0; i < area.getChildCount(); i++)
        {
            count += area.getChildAt(i) instanceof StickerView ? 1 : 0;
        }
        return count;
    }

    StickerView sticker(int i)
    {
        ViewGroup area = activity.findViewById(editorArea);
        // The first two children of the area are not stickers, and stickers follow in the order
        // they were added, so sticker i is child 2 + i.
        return (StickerView) area.getChildAt(2 + i);
    }

    void grantPermissions()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Photo button, then a choice of its dialog; gives the dialog.
     */
    Dialog choose(int option)
    {
        click(photoButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        idle();
        return dialog;
    }

    /**
     * Picks a JPEG from the gallery: the photo that the editor then holds.
     */
    Bitmap pickPhoto(int color, int width, int height) throws Exception
    {
        grantPermissions();
        choose(galleryOption);
        // Popping the recorded request and passing its intent back to receiveResult routes the
        // result to the request code the editor used.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked photo is a real JPEG file in the cache folder, delivered as the result's data
        // Uri.
        File file = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(jpeg(color, width, height));
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        java.lang.reflect.Field field = editor.getDeclaredField(photoField);
        field.setAccessible(true);
        return (Bitmap) field.get(activity);
    }

    @Test
    public void opensShowingTheSelectedFrameWithPanelsHidden() throws Exception
    {
        // Set before the editor is built, because the editor reads the index when it opens.
        AppConfig.selectedFrame = 3;
        open(false);
        ImageView background = activity.findViewById(R.id.backgroundImage);
        // The frame may appear only after background loading, so the test polls for it.
        waitFor(() -> shownColor(background) == frameColor(3));
        assertEquals(View.GONE, activity.findViewById(framePanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(stickerPanel).getVisibility());
    }

    @Test
    public void galleryPhotoIsDecodedAtTheSampledSizeIntoThePhotoView() throws Exception
    {
        open(false);
        int width = activity.findViewById(editorArea).getWidth();
        // The target is half the screen width. A photo twice the screen width still has halves at
        // least that size at sample sizes 1 and 2, so it is decoded at a quarter.
        Bitmap photo = pickPhoto(Color.BLUE, width * 2, width * 2);
        // For an area 320 px wide, the photo is 640 px, and sample size 4 decodes it to 160, half
        // the area width.
        assertEquals(width / 2, photo.getWidth());
        assertColor(Color.BLUE, centreColor(activity.findViewById(photoView)));

        choose(galleryOption);
        // An OK result with no data must make the editor show a toast instead of loading a photo.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPictureWrittenToTheOutputUriIsLoadedAfterTheEditorIsRecreated()
    {
        open(false);
        grantPermissions();
        choose(cameraOption);
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is recreated between starting the camera and receiving its result, so the
        // output Uri has to outlive the first instance.
        activity = controller.recreate().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = jpeg(Color.GREEN, 100, 100);
        // Opening the output Uri through the content resolver then yields this green JPEG, as if
        // the camera had written it.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(picture));
        // The camera result carries no data, so the editor has to read the picture from the output
        // Uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertColor(Color.GREEN, centreColor(activity.findViewById(photoView)));
    }

    @Test
    public void aChoiceAsksForMissingPermissionsKeepsTheDialogWhenDeniedAndRunsOnceWhenGranted()
    {
        open(false);
        Dialog dialog = choose(galleryOption);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records the permission request as an activity started for result; popping it
        // means the later checks see only the pick.
        shadowOf(activity).getNextStartedActivityForResult(); // the request itself
        assertEquals(100, request.requestCode);
        // The camera is not needed to pick from the gallery.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // When denied, a toast appears, the dialog stays open and no picker starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A second grant starts nothing, so the pending choice runs only once.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theDialogCloseButtonClosesIt()
    {
        open(false);
        click(photoButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(closeButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTappedFrameIsShownAndClosesItsPanelWhichOneTapReopens() throws Exception
    {
        open(false);
        click(frameButton);
        assertEquals(View.VISIBLE, activity.findViewById(framePanel).getVisibility());
        assertEquals(20, ((RecyclerView) activity.findViewById(frameGrid)).getAdapter().getItemCount());
        tapItem(frameGrid, 5);
        ImageView background = activity.findViewById(R.id.backgroundImage);
        // Item 5 of the grid is frameImages[5], and the tap also hides the panel.
        waitFor(() -> shownColor(background) == frameColor(5));
        assertEquals(View.GONE, activity.findViewById(framePanel).getVisibility());
        click(frameButton);
        assertEquals(View.VISIBLE, activity.findViewById(framePanel).getVisibility());
    }

    @Test
    public void aTappedStickerIsAddedAloneSelectedAndClosesItsPanel()
    {
        open(false);
        click(stickerButton);
        assertEquals(59, ((RecyclerView) activity.findViewById(stickerGrid)).getAdapter().getItemCount());
        tapItem(stickerGrid, 0);
        click(stickerButton);
        tapItem(stickerGrid, 1);
        assertEquals(2, stickers());
        assertFalse(sticker(0).isSelected());
        // Adding a sticker deselects the one before it, so only the newest is selected.
        assertTrue(sticker(1).isSelected());
        assertEquals(View.GONE, activity.findViewById(stickerPanel).getVisibility());
    }

    @Test
    public void typedTextBecomesAStickerInTheChosenColourAndEmptyTextAddsNoneAndThePhotoStaysWhereItWasMoved() throws Exception
    {
        open(false);
        pickPhoto(Color.BLUE, 100, 100);
        // A drag near the corner, away from where stickers appear, moves the photo 10 px; the
        // later check shows that adding stickers leaves it there.
        drag(activity.findViewById(editorArea), 5, 5, 15, 5);
        // First typed text, then empty text that must add no sticker, so one sticker is expected
        // in all.
        for (String typed : new String[]{"Hi", ""})
        {
            click(textButton);
            IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // TextActivity runs directly with the editor's request intent, and its result is
            // handed back through receiveResult.
            Activity text = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
            ((EditText) text.findViewById(R.id.textInput)).setText(typed);
            ((ViewGroup) text.findViewById(R.id.colorRow)).getChildAt(0).performClick();
            text.findViewById(R.id.doneButton).performClick();
            shadowOf(activity).receiveResult(request.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
            idle();
        }
        assertEquals(1, stickers());
        assertEquals(10, activity.findViewById(photoView).getTranslationX(), 0.01);
        Bitmap sticker = drawn(sticker(0));
        int red = context.getColor(R.color.red);
        int[] pixels = new int[sticker.getWidth() * sticker.getHeight()];
        sticker.getPixels(pixels, 0, sticker.getWidth(), 0, 0, sticker.getWidth(), sticker.getHeight());
        // At least one drawn pixel must exactly equal the red colour resource, which is the colour
        // the first colour button is expected to give.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == red));
    }

    @Test
    public void offlineSaveWritesTheEditorAreaWithFrameAndStickerAndSharesIt()
    {
        open(false);
        click(stickerButton);
        tapItem(stickerGrid, 0);
        int stickerColor = centreColor(sticker(0));
        click(saveButton);
        assertSharedSavedPicture();
        Bitmap picture = BitmapFactory.decodeFile(saved()[0].getPath());
        // A pixel near the corner comes from the frame and the middle one from the centred
        // sticker, so the file holds the whole area with both.
        assertColor(frameColor(0), picture.getPixel(2, 2));
        assertColor(stickerColor, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    @Test
    public void onlineSaveAsksFirstSkipSavesNothingAndWatchSavesAfterTheReward()
    {
        open(true);
        click(saveButton);
        // With a network, saving asks first, and the message holds the formatted reward, here
        // containing 1 save.
        assertTrue(((TextView) adDialog().findViewById(android.R.id.message)).getText().toString().contains("1 save"));
        adDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, saved().length);

        click(saveButton);
        adDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Watch leads to a saved and shared picture once the main looper has run.
        assertSharedSavedPicture();
    }

    AlertDialog adDialog()
    {
        // The editor adds the dialog fragment under this tag; getDialog gives its AlertDialog,
        // whose message and buttons the test uses.
        return (AlertDialog) ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("AdDialogFragment")).getDialog();
    }

    @Test
    public void touchMovesTheStickerOnTopElseThePhotoATapDeselectsAndTheCentreKeyEndsThePhotoSelection() throws Exception
    {
        open(false);
        pickPhoto(Color.BLUE, 100, 100);
        click(stickerButton);
        tapItem(stickerGrid, 0);
        ViewGroup area = activity.findViewById(editorArea);
        View photo = activity.findViewById(photoView);
        // Stickers start centred, so the middle of the area lies on the new sticker.
        float x = area.getWidth() / 2f, y = area.getHeight() / 2f;

        // The sticker lies over the photo, so a drag from the centre moves the sticker by 30 and
        // 20, and it stays selected.
        drag(area, x, y, x + 30, y + 20);
        assertEquals(30, sticker(0).getTranslationX(), 0.01);
        assertEquals(20, sticker(0).getTranslationY(), 0.01);
        assertTrue(sticker(0).isSelected());
        drag(area, x + 30, y + 20, x + 30, y + 20);
        assertFalse(sticker(0).isSelected());

        // A drag at the corner misses the sticker and moves the photo instead, while the sticker
        // keeps its 30 px offset.
        drag(area, 5, 5, 15, 5);
        assertEquals(10, photo.getTranslationX(), 0.01);
        assertEquals(0, sticker(0).getTranslationX() - 30, 0.01);
        assertTrue(photo.isSelected());
        // At (40, 40), on the photo, the pinch doubles the scale and turns it by 90 degrees, and
        // the unchanged midpoint keeps the translation at 10.
        pinch(area, 40, 40);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
        assertEquals(10, photo.getTranslationX(), 0.01);
        // The centre key reaches the editor's onKeyDown, which must end the photo's selection.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(photo.isSelected());
    }
}

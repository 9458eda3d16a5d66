package com.evrorex.gardenphotoframes.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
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
    final Class<? extends Activity> editor;
    final String photoField;
    final int photoButton, frameButton, textButton, stickerButton, saveButton, editorArea, photoView,
            framePanel, frameGrid, stickerPanel, stickerGrid, cameraOption, galleryOption, closeButton;
    final Context context = RuntimeEnvironment.getApplication();
    Activity activity;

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
    public void tearDown()
    {
        Glide.tearDown();
        AppConfig.selectedFrame = 0;
    }

    void open(boolean online)
    {
        if (!online)
        {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        activity = Robolectric.buildActivity(editor).setup().get();
        idle();
    }

    static void idle()
    {
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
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
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 4000);
        recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    int frameColor(int i)
    {
        return BitmapFactory.decodeResource(context.getResources(), AppConfig.frameImages[i]).getPixel(0, 0);
    }

    int shownColor(ImageView view)
    {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    static int pixel(View view, int x, int y)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    static byte[] jpeg(int color, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static void assertColor(int expected, int actual)
    {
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
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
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
        AppConfig.selectedFrame = 3;
        open(false);
        ImageView background = activity.findViewById(R.id.backgroundImage);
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
        assertEquals(width / 2, photo.getWidth());
        View view = activity.findViewById(photoView);
        assertColor(Color.BLUE, pixel(view, view.getWidth() / 2, view.getHeight() / 2));

        choose(galleryOption);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Saves a red JPEG in the app's SavedImages folder and opens ShareActivity with that file's
 * content URI as the "imageUri" extra. It then checks that the picture is shown red, clicks share,
 * and checks that the chooser wraps a JPEG send intent carrying the URI and read permission.
 */
package com.evrorex.gardenphotoframes.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.evrorex.gardenphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Robolectric decode and draw real pixels, which the colour check below
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest
{
    @After
    public void tearDown() throws Exception
    {
        EditorTest.resetSingletons();
    }

    @Test
    public void showsTheGivenPictureAndItsShareButtonSendsItThroughAChooser() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir("SavedImages"), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(EditorTest.jpeg(Color.RED, 40, 40));
        }
        // The authority must match a provider the app declares, and getUriForFile throws if the
        // file lies outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, "com.evrorex.gardenphotoframes.provider", file);
        Activity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("imageUri", uri.toString())).setup().get();

        ImageView image = share.findViewById(R.id.sharedImage);
        // JPEG compression shifts colours, so the check allows a margin instead of requiring
        // exactly 255 red and 0 green.
        EditorTest.waitFor(() -> Color.red(EditorTest.shownColor(image)) > 240 && Color.green(EditorTest.shownColor(image)) < 15);
        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Masking keeps the check true even when other flags are set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}

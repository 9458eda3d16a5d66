/*
 * Starts whichever activity the manifest registers as this package's launcher and checks its two
 * buttons: the portrait button must start PortraitActivity and the square button SquareActivity.
 */
package com.evrorex.gardenphotoframes.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evrorex.gardenphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherIntentStartsTheAppWhoseButtonsOpenBothEditors() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrorex.gardenphotoframes");
        // Resolving the launcher intent instead of naming a class ties the test to the manifest;
        // if nothing matches, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();

        main.findViewById(R.id.portraitButton).performClick();
        assertEquals(PortraitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // square button's intent.
        main.findViewById(R.id.squareButton).performClick();
        assertEquals(SquareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Runs the shared EditorTest checks on PortraitActivity with the string "selectedBitmap" and
 * fourteen view ids, which the base reads by position, so their order matters.
 */
package com.evrorex.gardenphotoframes.Activity;

import com.evrorex.gardenphotoframes.R;

public class PortraitActivityTest extends EditorTest
{
    public PortraitActivityTest()
    {
        super(PortraitActivity.class, "selectedBitmap", R.id.mainFunction, R.id.frameFunction, R.id.textFunction,
                R.id.stickerFunction, R.id.ad_function, R.id.mainLayout, R.id.polaroid, R.id.frameView, R.id.frameRecycler,
                R.id.stickerView, R.id.stickerRecycler, R.id.cameraOption, R.id.galleryOption, R.id.dismissButton);
    }
}

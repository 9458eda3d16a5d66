/*
 * Runs the shared EditorTest checks on SquareActivity with the string "pendingBitmap" and fourteen
 * view ids, which the base reads by position, so their order matters.
 */
package com.evrorex.gardenphotoframes.Activity;

import com.evrorex.gardenphotoframes.R;

public class SquareActivityTest extends EditorTest
{
    public SquareActivityTest()
    {
        super(SquareActivity.class, "pendingBitmap", R.id.layoutImageAddPhoto, R.id.layoutImageFrames, R.id.layoutImageText,
                R.id.layoutImageSticker, R.id.layoutImageUnlock, R.id.layoutTest, R.id.photoView, R.id.layoutList, R.id.listStickers,
                R.id.layoutStickers, R.id.listFrames, R.id.layoutTakePhoto, R.id.layoutGallery, R.id.layoutClose);
    }
}

package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.evrorex.gardenphotoframes.Utility.PhotoSortrView;

/**
 * A sticker on the editor area: a bitmap that is moved, zoomed and rotated like the photo. The view
 * is just the size of its bitmap, so touches beside it go on to the views below. It starts in the
 * middle of its parent, selected.
 */
public class StickerView extends PhotoSortrView
{
    public StickerView(Context context, Bitmap bitmap, int width, int height)
    {
        super(context, null);
        loadImage(context, bitmap, width, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(bitmap.getWidth() * fitScale), Math.round(bitmap.getHeight() * fitScale));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setSelected(true);
    }

    public void deselect()
    {
        setSelected(false);
    }
}

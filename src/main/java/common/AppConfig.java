package common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrorex.gardenphotoframes.R;

/**
 * Settings that the editors and TextActivity share.
 */
public class AppConfig
{
    /**
     * The colour and typeface of the next text sticker. TextActivity sets them before it returns.
     */
    public static int textColor = Color.BLACK;
    public static Typeface textTypeface = Typeface.DEFAULT;

    /**
     * The frames, in the order of PortraitActivity's frame grid. An editor opens showing
     * frameImages[selectedFrame].
     */
    public static int[] frameImages = {R.drawable.fram_0001, R.drawable.fram_0002, R.drawable.fram_0003,
            R.drawable.fram_0004, R.drawable.fram_0005, R.drawable.fram_0006, R.drawable.fram_0007,
            R.drawable.fram_0008, R.drawable.fram_0009, R.drawable.fram_0011, R.drawable.fram_0012,
            R.drawable.fram_0013, R.drawable.fram_0014, R.drawable.fram_0015, R.drawable.fram_0016,
            R.drawable.fram_0017, R.drawable.fram_0018, R.drawable.fram_0019, R.drawable.fram_0021,
            R.drawable.fram_0023};
    public static int selectedFrame = 0;

    /**
     * An ad can only be fetched online, so ads are shown only while a network is connected.
     */
    public static boolean canShowAds(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

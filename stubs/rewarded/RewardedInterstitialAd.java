// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.OnUserEarnedRewardListener;
import reward.RewardItem;

/**
 * Every load gives an ad, on the main thread. Showing it reports the ad shown, the reward earned
 * and the ad dismissed, in that order.
 */
public class RewardedInterstitialAd
{
    private final RewardItem rewardItem = new RewardItem(1, "save");
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedInterstitialAd()));
    }

    public RewardItem getRewardItem()
    {
        return rewardItem;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener)
    {
        fullScreenContentCallback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(rewardItem);
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}

// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package rewarded;

import ads.LoadAdError;

public interface RewardedInterstitialAdLoadCallback
{
    void onAdFailedToLoad(LoadAdError loadAdError);

    void onAdLoaded(RewardedInterstitialAd ad);
}

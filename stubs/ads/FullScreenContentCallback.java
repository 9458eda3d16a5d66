// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package ads;

public interface FullScreenContentCallback
{
    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdShowedFullScreenContent();
}

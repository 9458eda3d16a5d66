// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package ads;

import reward.RewardItem;

public interface OnUserEarnedRewardListener
{
    void onUserEarnedReward(RewardItem rewardItem);
}

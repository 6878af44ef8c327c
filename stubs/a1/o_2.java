package a1;

/** Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (a = onUserEarnedReward). */
public interface o_2 {
  void a(t1.b_2 rewardItem);
}

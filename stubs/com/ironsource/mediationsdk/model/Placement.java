// Stand-in for the IronSource LevelPlay SDK: the reward that a rewarded video show grants.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Placement{rewardName=" + rewardName + ", rewardAmount=" + rewardAmount + "}";
    }
}

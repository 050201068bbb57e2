/* Stand-in for the IronSource SDK's Placement (the real SDK is not served here): the placement a reward or click belongs to. */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return placementName + " (" + rewardAmount + " " + rewardName + ")";
    }
}

/*
 * Ad placement kinds, each with a numeric type and a name equal to the constant's name.
 */
package com.dl.core.model;

public enum AdType {

    //激励视频广告位
    REWARDEDVIDEO(1, "REWARDEDVIDEO"),
    //插屏广告位
    INTERSTITIAL(2, "INTERSTITIAL"),
    //横幅广告位
    BANNER(3, "BANNER"),
    //游戏积分墙广告位
    OFFERWALL(4, "OFFERWALL");


    public int    type;
    public String typeName;

    AdType(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    /**
     * Produces, for example, "type:1 typeName:REWARDEDVIDEO " with a trailing space.
     */
    @Override
    public String toString() {
        return "type:" + type + " typeName:" + typeName + " ";
    }

}

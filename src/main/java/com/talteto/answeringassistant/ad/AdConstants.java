package com.talteto.answeringassistant.ad;

/**
 * The two tag strings are compared against the saved CUR_AD_TAG
 * value to pick the ad network, so they must match what gets stored there.
 */
public class AdConstants {
    //广告
    public static String AD_APP_NAME = "多变图标"; //APP的名称
    public static String AD_APP_ID = "YOUR_AD_APP_ID";//在广告平台申请的appid

    public static String SPLASH_CODEID= "YOUR_SPLASH_CODE_ID";//开屏广告POSID
    public static String REWARD_CODEID= "YOUR_REWARD_CODE_ID";//激励视频广告POSID
    public static String INTER_CODEID= "YOUR_INTER_CODE_ID";//插屏全屏广告POSID
    public static String STREAM_CODEID= "YOUR_STREAM_CODE_ID";//信息流广告POS
    public static String PER_STREAM_CODEID= "YOUR_STREAM_CODE_ID";//信息流广告POS

    /**
     * Compared by equals against the saved CUR_AD_TAG; any value other than YOULIANGHUI_TAG
     * selects this network.
     */
    public static String CHUANSHANJIA_TAG="chuanshanjia";//判断是哪个渠道(SpConstant.NETWORK_SP中CUR_AD_TAG)
    public static String YOULIANGHUI_TAG="youlianghui";//判断是哪个渠道(SpConstant.NETWORK_SP中CUR_AD_TAG)

    public static String AGREE_PRIVACY="agreePrivacy";
}

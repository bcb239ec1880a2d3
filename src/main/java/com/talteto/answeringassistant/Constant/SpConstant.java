/*
 * Holds SharedPreferences key names plus the four custom names that identify server question
 * banks. The comments group the keys as current values, values last reported by the server,
 * update, share, notice and ad settings. AssistantApplication writes the TEST_* pairs into the
 * NETWORK_SP file after matching each server entry's custom_name against the four *_CUSTOM_NAME
 * values.
 */
package com.talteto.answeringassistant.Constant;

/**
 * Constant 实体类常量创建
 * 用来记录一些SP的KEY值
 */

public class SpConstant {
    // 网络相关信息所在的SP名称
    public static String NETWORK_SP = "NETWORK_SP";

    /**
     * These are compared with equals, so the server must send exactly these strings.
     */
    public static String BAIKE_CUSTOM_NAME = "bktk"; //网络题库中百科的自定义名称
    public static String HISTORY_CUSTOM_NAME = "dslx"; //网络题库中历史的自定义名称
    public static String JIANFEN_CUSTOM_NAME = "jfxx"; //网络题库中加分的自定义名称
    public static String ELEC_CUSTOM_NAME = "dlgsxx"; //网络题库中电力的自定义名称

    /**
     * Set to an empty string by AssistantApplication when the question-list request fails.
     */
    public static String WEBSITE = "WEBSITE"; //获取当前的题库下载路径

    /**
     * Read from the default preferences instance, not NETWORK_SP. Only the text "true" turns
     * statistics authorization on.
     */
    public static String HAS_SIGNED = "HAS_SIGNED";

    //以下是一些当前的版本信息URL，版本信息
    public static String CURRENT_TEST_BAIKE_DOWNURL = "CURRENT_TEST_BAIKE_DOWNURL";
    public static String CURRENT_TEST_BAIKE_VERSION = "CURRENT_TEST_BAIKE_VERSION";
    public static String CURRENT_TEST_HISTORY_DOWNURL = "CURRENT_TEST_HISTORY_DOWNURL";
    public static String CURRENT_TEST_HISTORY_VERSION = "CURRENT_TEST_HISTORY_VERSION";
    /**
     * The string value, not the constant's name, is the key stored on disk. Editing a value here
     * orphans entries saved under the old text.
     */
    public static String CURRENT_TEST_JIAFEN_DOWNURL = "CURRENT_TEST_JIAFEN_DOWNURLP";
    public static String CURRENT_TEST_JIAFEN_VERSION = "CURRENT_TEST_JIAFEN_VERSION";
    public static String CURRENT_TEST_ELEC_DOWNURL = "CURRENT_TEST_ELEC_DOWNURL";
    public static String CURRENT_TEST_ELEC_VERSION = "CURRENT_TEST_ELEC_VERSION";

    public static String CURRENT_QUESTION_DOWNURL = "CURRENT_QUESTION_DOWNURL";
    public static String CURRENT_QUESTION_VERSION = "CURRENT_QUESTION_VERSION";

    //以下是从网站获取的最新的题库版本信息以及下载的地址
    public static String TEST_BAIKE_DOWNURL = "TEST_BAIKE_DOWNURL";
    /**
     * Each DOWNURL and VERSION pair is written together for one matched server entry, so a URL and
     * its version always come from the same bank record.
     */
    public static String TEST_BAIKE_VERSION = "TEST_BAIKE_VERSION";
    public static String TEST_HISTORY_DOWNURL = "TEST_HISTORY_DOWNURL";
    public static String TEST_HISTORY_VERSION = "TEST_HISTORY_VERSION";
    public static String TEST_JIAFEN_DOWNURL = "TEST_JIAFEN_DOWNURLP";
    public static String TEST_JIAFEN_VERSION = "TEST_JIAFEN_VERSION";
    public static String TEST_ELEC_DOWNURL = "TEST_ELEC_DOWNURL";
    public static String TEST_ELEC_VERSION = "TEST_ELEC_VERSION";

    //以下是网络的题库下载路径与版本
    public static String NET_QUESTION_DOWNURL = "NET_QUESTION_DOWNURL";
    public static String NET_QUESTION_VERSION = "NET_QUESTION_VERSION";

    //以下是是否有更新
    public static String UPDATE_VERSION = "VERSION";
    /**
     * Two separate URL keys, named after url and url2 in VersionResp.
     */
    public static String UPDATE_URL1 = "UPDATE_URL1";
    public static String UPDATE_URL2 = "UPDATE_URL2";
    public static String UPDATE_SUMMARY = "SUMMARY";
    public static String IS_REQUIRED = "IS_REQUIRED";

    public static String SHARE_LOGO = "SHARE_LOGO";
    public static String SHARE_URL = "SHARE_URL";

    //以下是公告的信息
    public static String NOTICE_OPEN = "NOTICE_OPEN";
    public static String NOTICE_TITLE = "NOTICE_TITLE";
    public static String NOTICE_CONTENT = "NOTICE_CONTENT";
    public static String NOTICE_VERSION = "NOTICE_VERSION";

    //穿山甲的广告代码id值以及相关的开关值
    public static String CUR_AD_APP_ID = "CUR_AD_APP_ID";
    /**
     * The ad-code keys come in CUR_ and NET_ pairs, following the current versus network split
     * used for the question banks.
     */
    public static String NET_AD_APP_ID = "NET_AD_APP_ID";

    public static String  CUR_AD_EXPRESS_ID = "CUR_AD_EXPRESS_ID";	//在答题页面底部banner处的代码位展示的广告
    public static String NET_AD_EXPRESS_ID = "NET_AD_EXPRESS_ID";

    public static String  CUR_AD_PER_EXPRESS_ID = "CUR_AD_PER_EXPRESS_ID";	//点击悬浮按钮时，出来一个半透明的页面，在这个页面下方展示的广告
    public static String NET_AD_PER_EXPRESS_ID = "NET_AD_PER_EXPRESS_ID";

    public static String  CUR_AD_VIDEO_ID = "CUR_AD_VIDEO_ID";	//观看激励视频时候的广告
    public static String  NET_AD_VIDEO_ID = "NET_AD_VIDEO_ID";

    public static String  CUR_AD_SPLASH_ID = "CUR_AD_SPLASH_ID";	//刚进应用时展示的全屏闪屏广告

    public static String  NET_AD_SPLASH_ID = "NET_AD_SPLASH_ID";

    /**
     * These are switches, paired the same way as the ad ids.
     */
    public static String  NET_AD_TAG = "NET_AD_TAG";	//网络广告开关
    public static String  CUR_AD_TAG = "CUR_AD_TAG";	//当前广告开关
}

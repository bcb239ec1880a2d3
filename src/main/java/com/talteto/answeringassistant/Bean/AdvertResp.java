/*
 * Holds the advert configuration reply: an int code, a message and a nested data object of six ad
 * setting strings, read back only through getters since no setters exist.
 */
package com.talteto.answeringassistant.Bean;

/*
广告配置的返回，对应 SpConstant 中 NET_/CUR_ 成对保存的广告设置
 */
public class AdvertResp {

    private int code;
    private String msg;
    private AdvertResp.data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AdvertResp.data getData() {
        return data;
    }

    /**
     * Named data in lowercase, so AdvertResp.data is the type and getData() returns its instance;
     * an unset field reads as null, and an unset code as 0.
     */
    public static class data {
        private String ad_app_id;  //穿山甲应用id
        private String ad_express_id;  //答题页面底部banner代码位
        private String ad_per_express_id;  //半透明页面下方的广告代码位
        private String ad_video_id;  //激励视频代码位
        private String ad_splash_id;  //开屏广告代码位
        private String ad_tag;  //广告渠道

        public String getAd_app_id() {
            return ad_app_id;
        }

        public String getAd_express_id() {
            return ad_express_id;
        }

        public String getAd_per_express_id() {
            return ad_per_express_id;
        }

        public String getAd_video_id() {
            return ad_video_id;
        }

        public String getAd_splash_id() {
            return ad_splash_id;
        }

        public String getAd_tag() {
            return ad_tag;
        }
    }
}

/*
 * Holds the latest-version reply: a code, a message and a data block describing one release. The
 * release has an id, os, version string, summary, two download URLs, creation and update times, a
 * required flag and a type. Access is through getters only. SpConstant has UPDATE_URL1,
 * UPDATE_URL2, UPDATE_SUMMARY and IS_REQUIRED keys with matching names.
 */
package com.talteto.answeringassistant.Bean;

/*
最新版本信息的返回
 */
public class VersionResp {

    private int code;
    private String msg;
    private VersionResp.data data;
    private String TAG = "OKHTTP";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public VersionResp.data getData() {
        return data;
    }


    public static class data {
        private int app_version_id;
        private String os;
        private String version;
        private String summary;
        private String url;
        private String url2;
        /**
         * Both timestamps are longs, wider than the int addtime in GetQuestionResp.Data.
         */
        private long create_time;
        private long update_time;
        /**
         * Kept as an int rather than a boolean; getIs_required returns the raw number.
         */
        private int is_required;
        private int type;

        public int getApp_version_id() {
            return app_version_id;
        }

        public String getOs() {
            return os;
        }

        public String getVersion() {
            return version;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public int getIs_required() {
            return is_required;
        }

        public int getType() {
            return type;
        }

        public String getUrl2() {
            return url2;
        }
    }

}

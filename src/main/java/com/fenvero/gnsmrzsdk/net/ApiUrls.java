/*
 * Builds the SDK's endpoint and result-page addresses by appending fixed paths to the base address
 * held in Urls.
 */
package com.fenvero.gnsmrzsdk.net;

public final class ApiUrls {
    /** 阅读码 */
    public static final String READ_CODE_URL = Urls.BASE + "/api/readCode";
    /** 唇语视频认证 */
    public static final String VERIFY_URL = Urls.BASE + "/api/videoVerify";
    /** 用码认证 */
    public static final String EWM_VERIFY_URL = Urls.BASE + "/api/ewmVideoVerify";
    /** 认证结果页 */
    public static final String RESULT_URL = Urls.BASE + "/page/result";
}

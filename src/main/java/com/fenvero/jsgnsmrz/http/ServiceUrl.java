/*
 * Holds every server address as a public static String, computed once when the class loads. HOST
 * comes from the system property jsgnsmrz.host when it is set and otherwise from the test flag;
 * SERVICEURL and most paths below are built by plain concatenation onto it. Because the
 * concatenation happens only at class initialization, assigning HOST, SERVICEURL or test later
 * leaves every derived URL unchanged. share_app_url, wz_register and QR_CODE_YQ are not built from
 * HOST, so the property does not move them.
 */
package com.fenvero.jsgnsmrz.http;

public class ServiceUrl {
    public static String share_app_url = "https://identity.example/osapp/";
    /**
     * Read only while the class initializes, by HOST and QR_CODE_YQ; it has to stay declared above
     * them, since a static initializer cannot read a later-declared field by its simple name.
     */
    public static boolean test = false;
    public static String wz_register = "203.0.113.10";
    /**
     * Example: with the property unset and test false, SERVICEURL is HOST + "/api/", so login_url
     * becomes HOST + "/api/login"; a property value ending in "/" would put a double slash before
     * api.
     */
    public static String HOST = System.getProperty("jsgnsmrz.host", test ? "http://gateway.identity.example:26001/jsga_szt_app" : "https://gateway.identity.example/jsga_szt_app");
    /**
     * Ends with "/", so each path appended below starts without one.
     */
    public static String SERVICEURL = HOST + "/api/";

    /**
     * Built from HOST rather than SERVICEURL, so it has no "/api/" segment.
     */
    public static String app_update_url = HOST + "/app/version/update";

    public static String register_image_yzm_url = SERVICEURL + "login/captcha.jpg";
    public static String register_phone_yzm_url = SERVICEURL + "register/sendMsg";
    public static String register_step_one_url = SERVICEURL + "register/step1";
    public static String register_step_two_url = SERVICEURL + "register/step2";

    public static String login_yzm_url = SERVICEURL + "login/sendMsg";
    public static String login_url = SERVICEURL + "login";

    public static String user_info_url = SERVICEURL + "user/info";
    public static String user_suggestion_url = SERVICEURL + "question/insert";
    public static String correc_license_error_url = SERVICEURL + "question/error";
    public static String license_list_url = SERVICEURL + "license/list";
    public static String license_detail_url = SERVICEURL + "license/pdf2";

    public static String license_list_new_url = SERVICEURL + "license/listtest";
    public static String license_detail_new_url = SERVICEURL + "license/detailstest";

    public static String qrcode_id_card_url = SERVICEURL + "sfm/erwm";
    public static String refresh_qrcode_id_card_url = SERVICEURL + "sfm/refresh";

    public static String home_module_data = SERVICEURL + "menu/list";

    public static String reset_pwd_url = SERVICEURL + "user/password";
    public static String reset_phone_url = SERVICEURL + "user/phone";
    public static String reset_phone_yzm_url = SERVICEURL + "user/sendResetPhoneMsg";
    public static String unregister_url = SERVICEURL + "user/del";
    public static String unregister_yzm_url = SERVICEURL + "user/sendDelMsg";
    public static String get_code_url = SERVICEURL + "user/sendForgetMsg";
    public static String check_code_url = SERVICEURL + "user/forget";


    public static String qr_code_szt_url = SERVICEURL + "scan/pc";
    public static String qr_code_sfm_url = SERVICEURL + "scan/szt";

    public static String checkPhoneAndCode_url = SERVICEURL + "external/validCode";


    public static String CheckFacePhotoTrue_url = SERVICEURL + "external/checkBaseFace";
    public static String identityIsRegister = SERVICEURL + "external/verificationState";
    public static String updataPwd_url = SERVICEURL + "external/password/updatePwd";
    /**
     * Ends in "token=", so the token value is appended directly; its host depends only on test,
     * never on the property.
     */
    public static String QR_CODE_YQ= test ?"https://staging.identity.example/nj_fyjc_app/jcy/approval?token=":"https://identity.example/nj_fyjc_app/jcy/approval?token=";
    public static String CheckFacePhotoTrue_url2 = SERVICEURL + "external/checkBaseFaceCode";
    public static String get_pages_url = SERVICEURL + "external/getpages";
    public static String credentials_url = SERVICEURL + "external/user/card";
    public static String suggestion_url = SERVICEURL + "external/feedback";
    public static String authorize_url = SERVICEURL + "external/auth/set";
    public static String authorize_status_url = SERVICEURL + "external/auth/get";


    /**
     * 网证码
     */
    public static String wang_zheng_ma_url = SERVICEURL + "external/qr/code";
    /**
     * 码扫描
     */
    public static String Scan_msg_url = SERVICEURL + "code/login";
    /**
     * 二维码
     */
    public static String EWM_url = SERVICEURL + "link/qr/code";
    /**
     * 登录帮助
     */
     public static String  login_help= SERVICEURL + "link/card/help";
    /**
     * 网证注册地址
     */
     public static String  wzj_register_url= SERVICEURL + "link/network/address";
    /**
     * 协助注册保存注册信息
     */
    public static String  wzj_register_helpPeople= SERVICEURL + "external/invitation/save";
}

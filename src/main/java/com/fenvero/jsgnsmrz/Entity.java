/*
 * Holds shared string keys, broadcast actions, page-type tags, storage paths and request or result
 * codes that screens use to talk to each other.
 */
package com.fenvero.jsgnsmrz;

import android.os.Environment;

public class Entity {
    public static final String phone = "phone";

    public static final String tk = "tk";
    public static final String yzm = "yzm";
    public static final String password = "password";
    public static final String name = "name";
    public static final String identity = "identity";

    public static final String face = "face";
    public static final String url = "url";

    /**
     * Page-type tags passed as extras to tell a screen which flow started it; some values differ
     * from their names, e.g. HtType_reset_pwd is "forgetpwd".
     */
    public static final String HtType_login = "HtType_login";// 登录界面扫码
    public static final String HtType_register = "HtType_register";// 注册界面扫码
    public static final String HtType_reset_phone = "reset_phone";//重置手机号
    public static final String HtType_reset_pwd = "forgetpwd";//重置密码
    public static final String HtType_unregister = "unregister";//注销

    public static final String HtType_wz_register = "HtType_wz_register";// 无锡登录、注册扫码
    public static final String HtType_home_scan = "HtType_home_scan";// 首页扫码
    public static final String HtType_qrcode_id_card = "HtType_qrcode_id_card";// 个人信息页扫码
    public static final String HtType_credential_detail = "HtType_credential_detail";// 凭证详情页扫码

    public static final String HtType_scan_szt = "HtType_scan_szt";// 首页苏州通扫码

    /**
     * Broadcast action used to close the whole app.
     */
    public static final String app_killAll = "com.fenvero.gnsmrzjs.killAll";// 关闭应用广播action

    /**
     * Not final, unlike the keys above, so it can be reassigned at runtime; ERROR through
     * NORMAL_ICON and the two paths are likewise mutable.
     */
    public static String channel = "channel";// 应用市场渠道名称
    public static final String LoginType = "LoginType";// 登陆

    public static final String LoginType_ispassword = "LoginType_ispassword";
    public static final String app_receiver_scan = "app_receiver_scan";// 应用接收来自首页的加号扫码事件
    public static final String info = "info";// 用户信息

    public static final String LoginType_isLockView = "LoginType_isLockView";// App手势锁
    public static final String LockView_error = "LockView_error";// App手势锁密码错误
    public static String Receiver_Action_Grant_login = "Receiver_Action_Grant_login";// openId未授权事件
    public static String ERROR = "ERROR";
    public static String INFO = "INFO";
    public static String WARN = "WARN";
    public static String SUCCESS = "SUCCESS";
    public static String NORMAL = "NORMAL";
    public static String NORMAL_ICON = "NORMAL_ICON";
    /**
     * Both paths are computed once, when the class loads, from the external storage root, and end
     * with a slash so file names can be appended directly.
     */
    public static String path = Environment.getExternalStorageDirectory().getPath() + "/苏证通/";
    public static String path_log = Environment.getExternalStorageDirectory().getPath() + "/苏证通/log/";//添加路径存储本地log
    public static final String isAgoLoginPwd = "isAgoLoginPwd";
    public static final String broadcastAction_setLockView = "com.fenvero.gnsmrzjs.setLockView";//打开手势密码界面

    public static final String Type = "type";//应用页面类型
    public static final int REQUEST_CODE = 0;//应用页面返回的状态码标识

    public static final int START_RESULT_ACTIVITY = 10001;//开启类型
    /**
     * Codes are offsets from 10000: Simple_Pattern_Checking_Activity and Checking_Complete are
     * both 10002, Simple_Pattern_Setting_Activity and Setting_Cancel are both 10003, and
     * Checking_Cancel is 10001, equal to START_RESULT_ACTIVITY.
     */
    private static final int Base_Result_Code = 10000;
    public static final int Simple_Pattern_Checking_Activity = Base_Result_Code + 2;
    public static final int Simple_Pattern_Setting_Activity = Base_Result_Code + 3;

    public static final int Checking_Complete = Base_Result_Code + 2;//开启类型
    public static final int Checking_Cancel = Base_Result_Code + 1;//开启类型
    public static final int Setting_Cancel = Base_Result_Code + 3;//开启类型
    public static final int StartActCode = 1;//开启类型
    private static final int Start_Activity_For_Result = Base_Result_Code + 0;
    public static String wzj_cardInfo = "wzj_cardInfo";//无锡保存的用户信息
    public static String wzj_password = "wzj_password";//无锡保存的用户密码
}

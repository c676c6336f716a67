/*
 * Lets pages in a WebView drive native Android screens. Each @JavascriptInterface method either
 * starts an activity (QR scanner, contract screen, password reset, card-reading registration, or
 * another web screen in X5Activity), shows a dialog, checks for an app update, or clears login
 * state and returns to LoginActivity. Methods that need device permissions run their work only
 * inside the Success callback of PermissionUtils. The held Activity is used for every intent,
 * dialog and finish. The WebView is needed only by goCy, which writes its result back into the
 * page.
 */
package com.fenvero.jsgnsmrz.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.gnsmrzsdk.hybrid.v2.JLWZ;
import com.fenvero.jsgnsmrz.AppUpdate.UpdateCheckTask;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.ResetPasswordActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.register_wzj.ReadCardScanActivity;
import com.fenvero.jsgnsmrz.utils.JSAppPassDataH5;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.fenvero.jsgnsmrz.viewDialog.ShareDialog;
import com.tencent.smtt.sdk.WebView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.vondear.rxtool.RxActivityTool;

import org.json.JSONException;

public class Jsh5 {
    /**
     * Hosting activity. It starts every intent and owns every dialog, and gobackActivity and back
     * finish it.
     */
    private Activity context;
    /**
     * Set only by the two-argument constructor and read only by goCy. With the one-argument
     * constructor it stays null.
     */
    private WebView webView;

    public Jsh5(Activity context) {
        this.context = context;
    }
    public Jsh5(Activity context ,WebView webView) {
        this.context = context;
        this.webView=webView;
    }

    /**
     *  app扫描
     */
    @JavascriptInterface
    public void goAppScan(String interfaceName){
        // Saved before the permission check, so the name is stored even when the camera never
        // opens.
        SharedPreferencesUtil.getInstance().saveString("app_scan_param", interfaceName);
        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                Intent openCameraIntent = new Intent(context, CaptureActivity.class);
                // Request code 0 is the value WebViewActivity.onActivityResult checks before
                // reading result_type and result_string from the scanner.
                context.startActivityForResult(openCameraIntent, 0);
            }
        }).CheckPer();
    }

    @JavascriptInterface
    public void goAppScan2(){
        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                Intent openCameraIntent = new Intent(context, CaptureActivity.class);
                context.startActivityForResult(openCameraIntent, 0);
            }
        }).CheckPer();
    }

    @JavascriptInterface
    public void goAppHt(String param){
        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                // The page's parameter travels as the content extra, paired with the fixed type
                // HtType_scan_szt.
                final Intent intent = new Intent(context, HtActivity.class)
                        .putExtra("content",param)
                        .putExtra("type", "HtType_scan_szt");
                context.startActivity(intent);
            }
        }).CheckPer();
    }

    @JavascriptInterface
    public void goAppResetPwd(String code,String msg){
        myUtils.log("code:"+code,"msg:"+msg);
        // Only the exact string "0" opens the forget-password flow. Any other code, including an
        // empty one, shows msg in an alert, and a null code throws here.
        if (code.equals("0")){
            context.startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("type","forgetpwd"));
        }else {
            new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }


    @JavascriptInterface
    public void checkUpVersion(){
        PublicService service = new PublicService();
        BBean response=new BBean();
        service.getData3(ServiceUrl.app_update_url, new YlCallback(context,response,"版本更新",false) {
            @Override
            protected void onSuccess(String body) throws JSONException {
                // Reads the version number from the response's data object. fastjson's getIntValue
                // yields 0 when the key is absent, so a missing version leads to the up-to-date
                // toast.
                JSONObject data = JSONObject.parseObject(body.trim()).getJSONObject("data");
                int versionCode=data.getIntValue("version");
                data.getString("url");
                // For example, version 9 passes the permission check and starts UpdateCheckTask,
                // while version 8 or lower only shows a toast.
                if (versionCode> 8){
                    PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
                        @Override
                        public void Success() {
                            new UpdateCheckTask(context);
                        }
                    }).CheckPer();
                }else {
                    Toast("已经是最新版本了");
                }
            }
        });
    }

    @JavascriptInterface
    public void quitApp(){
        // The logout steps run only after the user confirms. Cancel just dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("您确定要退出登录吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same three steps appear in quitAppNow and logout: set first_run to
                        // true, blank the tk token, then open LoginActivity and finish all other
                        // activities.
                        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
                        SharedPreferencesUtil.getInstance().saveString("tk", "");
                        RxActivityTool.skipActivityAndFinishAll(context, LoginActivity.class);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @JavascriptInterface
    public void quitAppNow(String msg){
        // The message is optional. An empty or null msg skips the toast, but the logout below
        // still runs.
        if (!TextUtils.isEmpty(msg)){
            Toast(msg,"");
        }
        myUtils.log("session 失效，退出到登录页面。","");
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(context, LoginActivity.class);
    }

    @JavascriptInterface
    public void go_wz_register(){
        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                StartAct(ReadCardScanActivity.class);
            }
        }).CheckPer2();
    }

    /**
     * Starts the given activity with no extras from the held context.
     */
    protected void StartAct(Class activity) {
        context.startActivity(new Intent(context, activity));
    }

    @JavascriptInterface
    public void gobackActivity(){
        // Closes the hosting activity instead of navigating the web history. back does the same.
        context.finish();
    }

    @JavascriptInterface
    public void shareToApp(){
        final ShareDialog dialog = new ShareDialog(context, R.style.dialog);
        // The dialog's window is moved to the bottom of the screen before it is shown.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @JavascriptInterface
    public void logout(){
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(context, LoginActivity.class);
    }

    /**
     * 返回个人中心
     */
    @JavascriptInterface
    public void jumpUserCenter(){
        // Opens a remote page in X5Activity with no other extras.
        Intent intent = new Intent(context, X5Activity.class);
        intent.putExtra("url", "https://auth-portal.example/ga_Authentication/zwinfs/index");
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void jumpJSWZ(){
        Intent intent = new Intent(context, X5Activity.class);
        intent.putExtra("url", "https://auth-portal.example/ga_Authentication/heand/index");
        context.startActivity(intent);
    }

    /**
     * 打开本地页面 rzcj.html，该页面可直接关闭
     */
    @JavascriptInterface
    public void jumpRZCJ(){
        Intent intent = new Intent(context, X5Activity.class);
        // Unlike the other X5Activity jumps, this one passes canFinish=true.
        intent.putExtra("canFinish", true);
        intent.putExtra("url", "file:///android_asset/home_new/rzcj.html");
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void jumpRZNL(){
        Intent intent = new Intent(context, X5Activity.class);
        intent.putExtra("url", "https://auth-portal.example/ga_Authentication/scuess?code=0");
        // Passes showRightButton=false with the remote page.
        intent.putExtra("showRightButton", false);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void back(){
        context.finish();
    }

    /**
     * 调用 SDK 提交成员信息，成功后把身份证号回传给 H5 的 cyReturn
     */
    @JavascriptInterface
    public void goCy(String name,String idNum,String phone){

        // The three page arguments are captured by the nested callbacks, so they must stay
        // effectively final.
        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                JSONObject js = new JSONObject();
                js.put("name", name);
                js.put("identity", idNum);
                js.put("phone", phone);
                js.put("channelID", "YOUR_CHANNEL_ID");
                js.put("channelRgisterID", "101");

                js.put("type", "5");
                // The fields go to the SDK as one JSON string with fixed type "5".
                JLWZ.toUserInfo(context, js.toString(), new JLWZ.CallBack() {
                    @Override
                    public void onResult(String s) {

                        // Only the result "0" reaches the page, through cyReturn with the ID
                        // number. Any other result is dropped silently.
                        if ("0".equals(s)) {
                            JSAppPassDataH5.public_return2(context,webView, "cyReturn",idNum);
                        }
                    }
                });
            }
        }).CheckPer();


    }

    /**
     * Shows str through ToastUtils using the held activity.
     */
    protected void Toast(String str,String TAG){
        ToastUtils.Toast(context,str);
    }
}

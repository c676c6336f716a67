/*
 * Checks on construction whether a newer build exists and, if so, offers the update in a dialog
 * that sends the user to an app store. The constructor requests the update URL through
 * PublicService, and on success the JSON's data object fills version, url, description and must.
 * updateapp runs only when the server version is greater than the installed versionCode. Its
 * dialog's OK button picks an installed store by package name, falling back to opening a web page.
 */
package com.fenvero.jsgnsmrz.AppUpdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckTask {
    private Activity context;
    private int version;
    private String url;
    private String description;
    private LscMsgDialog dialog;
    public final static String title = "苏政通.apk";
    private DownloadManagerUtil downloadManagerUtil;
    private String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    private String PAGE_HUAWEI_MARKET = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
    private String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    private String PAGE_TENCENT_MARKET = "com.tencent.pangu.link.LinkProxyActivity";

    private String desc = "下载完成后，点击安装";
    long downloadId = 0;
    private int must = 0;//是否必须更新
    public UpdateCheckTask(Activity context) {
        this.context = context;
        //获取版本更新数据
        new PublicService().updateApp(ServiceUrl.app_update_url, new MyStringCallback(context, false) {
            @Override
            protected void onSuccess(String response) {
                // The response must contain a data object; version and must are read with
                // getIntValue, so a missing key reads as 0, and version 0 never exceeds a positive
                // versionCode.
                JSONObject jsonObj = JSONObject.parseObject(response);
                JSONObject jsonObject = jsonObj.getJSONObject("data");
                version = jsonObject.getIntValue("version");
                url = jsonObject.getString("url");
                description = jsonObject.getString("description");
                must = jsonObject.getIntValue("must");
                // For example, server version 12 against installed versionCode 11 shows the
                // dialog, while 11 or less does nothing.
                if (version>getVersionCode()){
                    updateapp();
                }
            }
        });

    }
    /**
     * Only must equal to 1 selects the false flag for LscMsgDialog; any other value, including 0
     * from a missing key, takes the else branch.
     */
    protected void updateapp() {
        if (must==1){
            //强制升级
            dialog = new LscMsgDialog(context, R.style.dialog,description,false);
        }else{
            dialog = new LscMsgDialog(context, R.style.dialog,description,true);
        }

        // setCancelable(false) stops the back key from dismissing the dialog, so it closes only
        // through its buttons.
        dialog.setCancelable(false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.button_ok:
                        dialog.dismiss();
                        //优先跳转应用宝，其次华为应用市场，都没有则打开网页
                        if (isMarketAvilible(PACKAGE_TENCENT_MARKET)){
                            launchMarket(PACKAGE_TENCENT_MARKET,PAGE_TENCENT_MARKET);
                        }else if (isMarketAvilible(PACKAGE_HUAWEI_MARKET)){
                            launchMarket(PACKAGE_HUAWEI_MARKET,PAGE_HUAWEI_MARKET);
                        }else{
                            Uri content_url = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.fenvero.jsgnsmrz");
                            Intent intent = new Intent("android.intent.action.VIEW", content_url);
                            context.startActivity(intent);
                        }
                        break;
                }

            }
        });
        // Showing a dialog for a finishing activity can fail, so show is skipped then and the
        // built dialog stays unseen.
        if (!context.isFinishing()){
            dialog.show();
        }
    }

    /**
     * @描述:获取应用版本号
     */
    private int getVersionCode() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }


    /**
     * Copies every installed package name into a list and tests membership; a null list from
     * getInstalledPackages gives false.
     */
    private boolean isMarketAvilible(String packagName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        List<String> mPackageNameList = new ArrayList<String>();
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                String packageName = pI.packageName;
                mPackageNameList.add(packageName);
            }
        }
        return mPackageNameList.contains(packagName);
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param marketPkg  应用商店包名
     * @param marketPage 应用商店中要打开的页面类名
     */
    private void launchMarket(String marketPkg, String marketPage) {
        // The details URI names this app's own package, and setClassName sends it straight to the
        // given store activity; if that activity is missing, the ActivityNotFoundException is
        // logged and nothing opens.
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setClassName(marketPkg, marketPage);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            //手机中没有安装应用市场
        }
    }

}

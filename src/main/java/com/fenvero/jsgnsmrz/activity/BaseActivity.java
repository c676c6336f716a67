/*
 * Common base for the app's screens. onCreate inflates activity_base, which holds the title bar
 * and the container ll_parent. Subclasses then call setContentView(int) after super.onCreate, and
 * their layout is inserted into that container, so the title fields are ready to use. The class
 * also fixes portrait orientation, keeps font scale at 1, and finishes on a kill-all broadcast. It
 * offers a progress dialog with a 200-second timeout and shows the gesture lock when the app
 * returns from the background with "lock_enable" set.
 */
package com.fenvero.jsgnsmrz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.vondear.rxtool.RxActivityTool;

import java.io.Serializable;

public class BaseActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Set to this in onCreate; showProgressDialog and subclasses use it as the Context, so it is
     * null until onCreate has run.
     */
    protected Activity context;
    protected RelativeLayout RlPublicTitle;
    protected TextView mTitleName, mTitleRightName;
    protected ImageButton mTitleBack, mTitleRightImageButton;
    private View view;
    private LinearLayout ll_parent;

    private ProgressDialog progressDialog;
    private final Handler progressHandler = new Handler();

    protected ImmersionBar mImmersionBar;

    private KillAllReceiver receiver;

    // 锁相关
    private boolean isActive = true;// 是否显示手势，第一次默认不显示

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myUtils.log("BaseActivity-this", getClass().getName() + ":" + this.toString());

        view = getLayoutInflater().inflate(R.layout.activity_base, null);
        // This is the View overload, which is not overridden, so the int override below is not
        // re-entered.
        setContentView(view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initImmersionBar();

        context = this;
        // Registered here and unregistered in onDestroy; a broadcast with action
        // "com.fenvero.gnsmrzjs.killAll" finishes every BaseActivity that is still registered.
        receiver = new KillAllReceiver();
        IntentFilter filter = new IntentFilter("com.fenvero.gnsmrzjs.killAll");
        registerReceiver(receiver, filter);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();//获取设置对象
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Ignores the system font-size setting: a fontScale of 1.3, say, is reset to 1. On API 17
        // and up, resources then come from a configuration context and scaledDensity becomes
        // density × 1, so sp sizes render like dp.
        if (resources != null && configuration.fontScale != 1) {
            configuration.fontScale = 1;
            if (Build.VERSION.SDK_INT >= 17) {
                Context context = createConfigurationContext(configuration);
                resources = context.getResources();
                displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, displayMetrics);
            }

        }
        return resources;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Keeps the base layout from being inflated into itself.
        if(layoutResID == R.layout.activity_base)
            return;
        View view = getLayoutInflater().inflate(layoutResID, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widths = outMetrics.widthPixels;
        // Width is forced to the screen width in pixels, e.g. 1080 on a 1080-pixel-wide display,
        // instead of relying on MATCH_PARENT alone.
        params.width = widths;
        view.setLayoutParams(params);
        // Index 1 places the content after the first child of ll_parent, and each further call
        // inserts another view at the same index. ll_parent must already be set by initView, so
        // super.onCreate has to run first.
        ll_parent.addView(view, 1);
        // Click handlers are attached here rather than in onCreate, so they are bound once a
        // subclass supplies its layout.
        initClick();
        super.setContentView(ll_parent);
    }


    @SuppressLint("ResourceType")
    protected void initImmersionBar(){
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    /**
     * 初始化view
     */
    private void initView() {
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_activity_base);
        RlPublicTitle = (RelativeLayout) view
                .findViewById(R.id.rl_public_title);
        mTitleBack = (ImageButton) view.findViewById(R.id.Back);// 标题栏返回
        mTitleName = (TextView) view.findViewById(R.id.titleName);// 标题栏名称
        mTitleRightName = (TextView) view
                .findViewById(R.id.textRight);// 标题栏右名称
        mTitleRightImageButton = (ImageButton) view
                .findViewById(R.id.Title_ImageButton_Right);// 标题栏右图标
    }

    /**
     * 初始化点击事件
     */
    protected void initClick() {
        mTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleRightName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hook for subclasses; it is empty by default, so tapping the right-hand title
                // text does nothing unless it is overridden.
                actionBarTextRightToAct();
            }
        });
    }

    /**
     * 标题栏右侧文字按钮事件
     */
    protected void actionBarTextRightToAct() {

    }

    @Override
    public void onClick(View v) {

    }

    protected void Toast(String str) {
        ToastUtils.Toast(this, str);
    }

    protected void StartAct(Class<?> c) {
        startActivity(new Intent(this, c));
    }

    protected void StartActPutE(Class<?> c, Object object) {
        // The object must implement Serializable or the cast throws ClassCastException; the target
        // reads it back under the "type" extra.
        startActivity(new Intent(this, c).putExtra("type", (Serializable) object));
    }

    protected void StartActForResult(Class<?> c, int Code) {
        startActivityForResult(new Intent(this, c), Code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void goLoginAct() {
        // Clears the stored token and marks first_run before LoginActivity is started and every
        // other activity is finished.
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(this, LoginActivity.class);
    }

    /**
     * 跳转到主页并关闭其他页面
     */
    @Deprecated
    protected void goHomeAct() {
        RxActivityTool.skipActivityAndFinishAll(this, MainActivity.class);

    }

    public void showProgressDialog(String msg, boolean back) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The timeout is posted only when a new dialog is created; calling again while one
            // exists just updates the message and keeps the running timer.
            progressHandler
                    .postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    Boolean success = dismissProgressDialog();
                                    if (success) {
                                        doMsg();
                                    }
                                }
                            }, 200 * 1000);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * Timeout hook, empty unless a subclass overrides it.
     */
    protected void doMsg() {

    }

    public Boolean dismissProgressDialog() {

        // Returns true only when a visible dialog was closed. Nulling the field lets the next
        // showProgressDialog create a fresh dialog and timer, and removing callbacks cancels the
        // pending timeout.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            progressHandler.removeCallbacksAndMessages(null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // myUtils.isBackground decides whether this stop means the app left the foreground; only
        // then is the lock armed.
        boolean isBack = myUtils.isBackground(this);
        if (isBack) {
            isActive = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean enable = SharedPreferencesUtil.getInstance().getBoolean("lock_enable", false);
        if (!enable)
            return;

        // The flag is reset before the check screen starts, so returning from it does not open it
        // again.
        if (!isActive) {
            isActive = true;
            //显示手势密码
            Intent intent = new Intent(this, SimplePatternCheckingActivity.class);
            startActivity(intent);
        }
    }

    // Base64解码
    public Bitmap base64ToBitmap(String bytes) {
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] decode = Base64.decode(bytes, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0,
                decode.length);
    }

    // 获得适配尺寸的图像
    public Bitmap getNewBitmap(Bitmap bitmap, int nwidth, int nheight) {
        // 获得图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 设置想要的大小
        int newWidth = nwidth;
        int newHeight = nheight;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    private class KillAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}

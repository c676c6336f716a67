/*
 * Shows a time-limited identity QR code and barcode. onCreate blocks screenshots, raises
 * brightness and sends the "setdata" extra to UserService.getQrcodeIdCard. On success it draws the
 * images with setCode and starts a 60-second countDown; if that first request fails, the screen
 * closes. Each time a countdown ends, refreshQrcodeIdCard fetches a new code and starts another
 * countdown, until refreshCount reaches 4, when a dialog ends the screen. Tapping the barcode area
 * opens BarcodeActivity with the values setCode last stored.
 */
package com.fenvero.jsgnsmrz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.register_wzj.Base64ToBitmap;
import com.fenvero.jsgnsmrz.utils.myUtils;

/**
 * 网证码
 */
public class WangZhengMaActivity extends BaseActivity {
    private ImageView ivQrcode;
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    /**
     * Full code text from the latest response. It is null until setCode first runs.
     */
    private String value;
    private TextView tvBarcode;
    /**
     * Base64 barcode image kept so it can be handed to BarcodeActivity.
     */
    private String barcode_base64;
    private UserService userService;
    /**
     * Holds only the most recent timer. countDown replaces it, and onDestroy cancels whatever it
     * holds at that moment.
     */
    CountDownTimer countDownTimer;
    /**
     * Counts refresh requests made so far; the initial fetch is not counted.
     */
    private int refreshCount = 0;

    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wang_zheng_ma);

        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //设置屏幕亮度为最大
        myUtils.setWindowBrightness(WangZhengMaActivity.this,
                255);

        String setdata = getIntent().getStringExtra("setdata");

        mTitleName.setText("身份码");

        ivBarcode = (ImageView) findViewById(R.id.iv_wzm_act_barcode);
        ivQrcode = (ImageView) findViewById(R.id.iv_wzm_act_qrcode);
        tvBarcode = (TextView) findViewById(R.id.tv_wzm_act_barcode);
        tvTime = (TextView) findViewById(R.id.tv_wzm_act_time);

        llBarcode = (LinearLayout) findViewById(R.id.ll_wzm_act_barcode);

        llBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful response, both extras are null.
                startActivity(new Intent(context, BarcodeActivity.class)
                        .putExtra("barcode_text", value)
                        .putExtra("barcode_image", barcode_base64));
            }
        });


        JSONObject post = new JSONObject();
        post.put("imageData", setdata);

        userService = new UserService(context);
        userService.getQrcodeIdCard(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在获取身份码...") {
            @Override
            protected void onSuccess(String s) {
                setCode(s);
                countDown();
            }

            @Override
            protected void dealWithError() {
                // If the first code cannot be fetched, the screen closes instead of showing empty
                // images.
                finish();
            }
        });
    }

    /**
     * 刷新二维码
     */
    public void refreshQrcodeIdCard() {
        // Incremented before the request, so a refresh that does not succeed still uses up one of
        // the allowed refreshes.
        refreshCount += 1;
        userService = new UserService(context);
        // Only onSuccess restarts the countdown. If this request does not succeed, no new timer
        // starts and the label keeps the refreshing message.
        userService.refreshQrcodeIdCard(new MyStringCallback(context, false) {
            @Override
            protected void onSuccess(String s) {
                setCode(s);
                countDown();
            }
        });
    }

    private void setCode(String stringResult) {

        // Expects the response JSON to carry "barcode", "qrcode" and "value". The two images are
        // decoded from Base64 before being shown.
        JSONObject baseDataObject = JSONObject.parseObject(stringResult);
        barcode_base64 = baseDataObject.getString("barcode");
        Bitmap qrcode = Base64ToBitmap.base64ToBitmap(baseDataObject.getString("qrcode"));
        Bitmap barcode = Base64ToBitmap.base64ToBitmap(barcode_base64);
        ivQrcode.setImageBitmap(qrcode);
        ivBarcode.setImageBitmap(barcode);
        value = baseDataObject.getString("value");
        // Shows the first four characters of value and masks the rest; for example, "ABCD5678"
        // becomes "ABCD******查看数字". A value shorter than four characters would make substring
        // throw.
        tvBarcode.setText(value.substring(0, 4) + "******查看数字");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void countDown() {

        // The timer runs 60000 ms and ticks every 10 ms. The label shows whole seconds by integer
        // division, so 5999 ms left reads "5秒后失效".
        countDownTimer = new CountDownTimer(60000, 10) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                WangZhengMaActivity.this.tvTime.setText(String.format("%d秒后失效",
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Trace: the first code expires with refreshCount 0, which triggers refresh 1;
                // later expiries lead to 2, 3 and 4. When the fourth refreshed code expires the
                // count is 4 and the limit dialog appears, so five codes are shown in all, about
                // five minutes.
                if (refreshCount == 4) {
                    tvTime.setText("身份码刷新次数已达上限");
                    new AlertDialog
                            .Builder(context)
                            .setTitle("提示")
                            .setMessage("身份码刷新次数已达上限，请重新认证！")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    countDownTimer.cancel();
                                    dialog.dismiss();
                                    // The dialog is not cancelable, so this button and its finish
                                    // call are the only way out of it.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    tvTime.setText("正在刷新身份码");
                    refreshQrcodeIdCard();
                }
            }
        };
        countDownTimer.start();

    }
}

/*
 * Runs a face-liveness capture screen whose "type" intent extra picks both the title shown and
 * what is done with the captured face. The parent class starts detection and later calls doView on
 * the UI thread. On success, doView scales the face, stores it as Base64 in setdata and hands it
 * to one per-type action. Network actions put setdata and intent extras into a JSON object,
 * encrypt it with SM2Utils and post it through a service with a MyStringCallback, whose onSuccess
 * stores or clears the "tk" token and moves to another screen. On failure, the submit button
 * becomes a retry that restarts detection and the countdown.
 */
package com.fenvero.jsgnsmrz.ht;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.WangZhengMaActivity;
import com.fenvero.jsgnsmrz.http.LoginService;
import com.fenvero.jsgnsmrz.http.RegisterService;
import com.fenvero.jsgnsmrz.http.ResetService;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.register_wzj.SetrzmActivity;
import com.fenvero.jsgnsmrz.utils.Base64Util;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxtool.RxTool;

public class HtActivity extends LivenessActivity {
  private TextView mNumTextView;
  private Button mBtnSubmit;
  /**
   * Detection timeout in milliseconds, 10 s. The SDK timeout and the on-screen countdown both use
   * it, so the two end together: ten one-second ticks from 10 s.
   */
  private static final long TIMEOUT = 10000;
  private LinearLayout stepContentTop;
  private BBean bb;
  private ImageButton mBack;
  private TextView mTitleName;
  private String info;
  /**
   * Base64 text of the scaled face. doView writes it before any request method runs, and each of
   * those methods reads it as "imgData".
   */
  private String setdata;
  /**
   * The "type" extra, read once in initData. The title, the back result and the action in doView
   * all depend on it.
   */
  private String httype;
  Bitmap face;


  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // super.onPostCreate runs first, so LivenessActivity has already started SDK initialisation
    // before the views below are looked up.
    super.onPostCreate(savedInstanceState);
    initView();
    initData();
    setTime();
  }

  private void initView() {
    RxTool.init(this);
    mBack = (ImageButton) findViewById(R.id.Back);
    mTitleName = (TextView) findViewById(R.id.titleName);
    stepContentTop = findViewById(R.id.StepContent);
    mNumTextView = (TextView) findViewById(R.id.numTimeTextView);
    mBtnSubmit = (Button) findViewById(R.id.btn_submit);
    // The button stays disabled while detection runs; only doView enables it again.
    mBtnSubmit.setText("检测中...");
    mBtnSubmit.setEnabled(false);
    SilentLivenessApi.setDetectTimeout(TIMEOUT);
  }


  private void initData() {
    // Each branch is null-guarded, so a missing extra is never dereferenced. A missing extra, or
    // any type not listed here (such as "HtType_register"), ends in the final else, which shows
    // the registration step header instead of hiding it.
    httype = getIntent().getStringExtra("type");
    if (httype != null && httype.equals("forgetpwd")) {
      mTitleName.setText("重置密码认证");
      stepContentTop.setVisibility(View.GONE);
    } else if (httype != null && httype.equals("reset_phone")) {
      mTitleName.setText("重置手机号认证");
      stepContentTop.setVisibility(View.GONE);
    } else if (httype != null && httype.equals("unregister")) {
      mTitleName.setText("注销账号认证");
      stepContentTop.setVisibility(View.GONE);
    } else if (httype != null && httype.equals("HtType_qrcode_id_card")) {
      mTitleName.setText("身份码认证");
      stepContentTop.setVisibility(View.GONE);
    } else if (httype != null && httype.equals("HtType_login")) {
      mTitleName.setText("刷脸登录");
      stepContentTop.setVisibility(View.GONE);
    } else if (httype != null && (httype.equals("HtType_scan_szt") || httype.equals("HtType_credential_detail"))) {
      mTitleName.setText("实人认证");
      stepContentTop.setVisibility(View.GONE);
    } else {
      mTitleName.setText("实人验证");
      stepContentTop.removeAllViews();
      View implview = getLayoutInflater().inflate(R.layout.public_wz_register_step_content, null);
      stepContentTop.addView(implview);
    }
    ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();
    mBtnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ends any running detection before startSilentInit initialises the SDK again with the
        // same listener. It then restarts the countdown and locks the button as on first start.
        SilentLivenessApi.cancel();
        startSilentInit();
        setTime();
        mBtnSubmit.setText("检测中...");
        mBtnSubmit.setEnabled(false);
        mNoteTextView.setText(getString(R.string.ht_msg));
      }
    });

    mBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A caller that opened this screen for "HtType_credential_detail" gets RESULT_OK with
        // setdata set to the literal "cancel", which it can tell apart from a Base64 face. Every
        // other type just finishes with the default result.
        if (httype != null && httype.equals("HtType_credential_detail")) {
          setResult(RESULT_OK, new Intent().putExtra("setdata", "cancel"));
        }
        finish();
      }
    });
  }

  @Override
  public void onBackPressed() {
    if (httype != null && httype.equals("HtType_credential_detail")) {
      setResult(RESULT_OK, new Intent().putExtra("setdata", "cancel"));
    }
    finish();
  }

  private void setTime() {
    // Counts mNumTextView down from TIMEOUT in 1000 ms steps and shows "剩余0s" when it reaches
    // zero.
    RxTool.countDown(mNumTextView, TIMEOUT, 1000, "剩余0s");
  }

  @Override
  public void doView(Bitmap face, int what, int codeMsg) {
    this.face = face;
    // Enabled for every outcome, so after an error the same button serves as the retry trigger
    // wired up in initData.
    mBtnSubmit.setEnabled(true);
    if (what == 0) {
      mBtnSubmit.setText("信息采集成功,正在认证...");
      mNoteTextView.setText("信息采集成功,正在认证...");
      // Shrinks the cropped face through serviceFile before it is turned into bytes and
      // Base64-encoded. Only the local parameter is replaced; the field keeps the unscaled bitmap.
      face = serviceFile.getZoomImage(face, 30.0);
      setdata = Base64Util.encode(new serviceFile().Bitmap2Bytes(face));
      // Exactly one branch runs per type. For a type with no branch, the only visible effect is
      // the changed button and note text.
      if (httype != null && httype.equals("HtType_register")) {
        // 人脸注册
        register();
      } else if (httype != null && httype.equals("HtType_login")) {
        //登录刷脸
        loginByFace();
      } else if (httype != null && httype.equals("forgetpwd")) {
        //重置密码人脸对比成功
        resetPassword();
      } else if (httype != null && httype.equals("reset_phone")) {
        //重置手机号人脸对比
        resetPhone();
     }else if (httype != null && httype.equals("unregister")) {
        unregister(); } else if (httype != null && httype.equals("HtType_qrcode_id_card")) {
        // This activity is not finished here, so going back from the next screen returns to it
        // with the button enabled.
        startActivity(new Intent(context, WangZhengMaActivity.class).putExtra("setdata", setdata));
      } else if (httype != null && httype.equals("HtType_credential_detail")) {
        // Returns the Base64 face itself as "setdata" to the caller that started this screen for a
        // result.
        setResult(RESULT_OK, new Intent().putExtra("setdata", setdata));
        finish();
      } else if (httype != null && httype.equals("HtType_scan_szt")) {
        pcLogin();
      } else if (httype != null && httype.equals(Entity.HtType_wz_register)) {
        // Saves the face to shared preferences under Entity.face, where the next screen can read
        // it, then replaces this screen.
        SharedPreferencesUtil.getInstance().saveString(Entity.face, setdata);
        startActivity(new Intent(context, SetrzmActivity.class));
        finish();
      }
    } else if (what == 1) {
      mBtnSubmit.setText("点击重新检查");
      mNoteTextView.setText("检测错误");
      ToastHt.showErrorMessage(context, codeMsg);
    } else if (what == 2) {
      mBtnSubmit.setText("点击重新检查");
      mNoteTextView.setText("检测错误");
      ToastHt.showErrorMessage(context, codeMsg);
    }
  }

  private void loginByFace() {
    JSONObject reqData = new JSONObject();
    // Identity number comes from the "id_num" extra. loginType is fixed at "2" for face login, and
    // device model and app version are sent with it.
    reqData.put("cardIdentity", getIntent().getStringExtra("id_num"));
    reqData.put("imgData", setdata);
    reqData.put("loginType", "2");
    reqData.put("phoneModel", myUtils.getBrandAndModel(context));
    reqData.put("version", myUtils.getVersionCode(context));
    new LoginService(context).login(SM2Utils.encrypt(reqData.toString()), new MyStringCallback(context ,"登录中...") {
      @Override
      protected void onSuccess(String data) {
        Toast("刷脸登录成功！");
        final JSONObject res = JSONObject.parseObject(data);
        // The success payload must be a JSON object with a "token" field; it is saved under "tk"
        // before MainActivity opens.
        SharedPreferencesUtil.getInstance().saveString("tk", res.getString("token"));
        startActivity(new Intent(HtActivity.this.context, MainActivity.class));
        finish();
      }
    });
  }

  private void register() {
    // "key" must be supplied by the screen that started registration, since it is sent unchanged
    // with the face.
    String key = getIntent().getStringExtra("key");
    JSONObject reqData = new JSONObject();
    reqData.put("key", key);
    reqData.put("imgData", setdata);
    new RegisterService(context).registerStepTwo(SM2Utils.encrypt(reqData.toString()) ,new MyStringCallback(context, "实人认证中...") {
      @Override
      protected void onSuccess(String data) {
        Toast("注册成功,请登录！");
        // Registration, password reset, phone reset and unregister all end the same way: set
        // first_run, blank the token and clear the back stack down to LoginActivity.
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(HtActivity.this.context, LoginActivity.class);
      }
    });
  }

  private void resetPassword() {
    JSONObject reqData = new JSONObject();
    String password = getIntent().getStringExtra("password");
    reqData.put("password", password);
    // One password extra fills both "password" and "password2".
    reqData.put("password2", password);
    reqData.put("imgData", setdata);
    new ResetService(context).resetPwd(SM2Utils.encrypt(reqData.toString()) ,new MyStringCallback(context, "正在修改密码...") {
      @Override
      protected void onSuccess(String data) {
        Toast("密码修改成功,请重新登录！");
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(HtActivity.this.context, LoginActivity.class);
      }
    });
  }

  private void resetPhone() {
    JSONObject reqData = new JSONObject();
    String phone = getIntent().getStringExtra("phone");
    // The caller passes the SMS code as the "yzm" extra, but it is sent under the "dxyzm" key.
    String dxyzm = getIntent().getStringExtra("yzm");
    reqData.put("phone", phone);
    reqData.put("dxyzm", dxyzm);
    reqData.put("imgData", setdata);
    new ResetService(context).resetPhone(SM2Utils.encrypt(reqData.toString()) ,new MyStringCallback(context, "正在重置手机号...") {
      @Override
      protected void onSuccess(String data) {
        Toast("修改手机号成功，请重新登录！");
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(HtActivity.this.context, LoginActivity.class);
      }
    });
  }

  private void unregister() {
    JSONObject reqData = new JSONObject();
    // Unlike resetPhone, the SMS code is read from an extra named "dxyzm".
    String dxyzm = getIntent().getStringExtra("dxyzm");
    reqData.put("dxyzm", dxyzm);
    reqData.put("imgData", setdata);
    new ResetService(context).unregister(SM2Utils.encrypt(reqData.toString()) ,new MyStringCallback(context, "正在注销账号...") {
      @Override
      protected void onSuccess(String data) {
        Toast("注销账号成功！");
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        RxActivityTool.skipActivityAndFinishAll(HtActivity.this.context, LoginActivity.class);
      }
    });
  }

  private void pcLogin() {
    // Starts from the JSON object passed in "content", drops its "szt" field, adds the face and
    // sends the rest as the PC login request.
    JSONObject reqData = JSONObject.parseObject(getIntent().getStringExtra("content"));
    reqData.remove("szt");
    reqData.put("imgData", setdata);
    new LoginService(context).loginPc(SM2Utils.encrypt(reqData.toString()) ,new MyStringCallback(context, "正在登录PC...") {
      @Override
      protected void onSuccess(String data) {
        // Only a toast is shown; this screen stays open after a PC login.
        Toast("PC登录成功");
      }
    });
  }
}

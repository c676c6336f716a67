/*
 * Runs a lip-reading video check. On create it fetches a read code (labels and labelsId) to show
 * the user, and it parses the launch JSON in the "type" extra into params. Pressing submit records
 * for five seconds. When the timer ends, recording stops, the read code is added to params, and
 * params are encrypted and uploaded with the video to one of two verify URLs, chosen by type. The
 * result goes either to the static JLWZ callback or to a result web page. Both requests share one
 * tag, so onDestroy can cancel them together.
 */
package com.fenvero.gnsmrzsdk.hybrid.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.gnsmrzsdk.R;
import com.fenvero.gnsmrzsdk.net.ApiUrls;
import com.fenvero.gnsmrzsdk.net.RequestTags;
import com.fenvero.gnsmrzsdk.net.callback.JsonCallback;
import com.fenvero.gnsmrzsdk.net.callback.LoadingHandler;
import com.fenvero.gnsmrzsdk.act.BaseActivity2;
import com.fenvero.gnsmrzsdk.util.Logger;
import com.fenvero.gnsmrzsdk.util.Messages;
import com.fenvero.gnsmrzsdk.util.ParamCipher;
import com.fenvero.gnsmrzsdk.camerasurfaceview.CameraSurfaceView;
import com.fenvero.gnsmrzsdk.camerasurfaceview.StoragePaths;
import com.fenvero.gnsmrzsdk.webview.WebViewActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends BaseActivity2 implements View.OnClickListener {

    TextView labelsView;
    private CameraSurfaceView cameraView;
    Button submitButton;
    TextView timeTextView;
    ContentLoadingProgressBar progressBar;

    /**
     * Set from the read-code response and null until it succeeds; both values are later sent with
     * the upload.
     */
    String labelsId;
    String labels;
    /**
     * Launch parameters parsed from the "type" extra; the timer's finish step adds labels and
     * labelsId and drops the type key before encrypting them.
     */
    private JSONObject params;
    /**
     * Kept apart from params because the type key is removed before upload, while the upload
     * callbacks still need it to pick their branch.
     */
    String type;
    private String requestUrl;
    private CountDownTimer countDownTimer;
    /**
     * One tag for the read-code and upload requests so a single cancelTag call in onDestroy stops
     * both.
     */
    private final RequestTags requestTags = RequestTags.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_media);
        labelsView = (TextView) findViewById(R.id.labels);
        cameraView = (CameraSurfaceView) findViewById(R.id.surfaceView);
        submitButton = (Button) findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(this);
        timeTextView = (TextView) findViewById(R.id.numTimeTextView);

        titleName.setText("唇语视频认证");
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressbar);

        LoadingHandler loadingHandler = new LoadingHandler();
        // Fetches the read code the user must speak; the response is expected to hold code,
        // labelsId and labels.
        OkHttpUtils.get()//
                .tag(requestTags)//
                .url(ApiUrls.READ_CODE_URL)//
                .build()//
                .execute(new JsonCallback(this,loadingHandler,"阅读码请求中", false) {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only code "0" counts as success; any other code leaves labels unset
                            // and shows a failure text in the timer view.
                            if ("0".equals(obj.getString("code"))) {
                                labelsId = obj.getString("labelsId");
                                labels = obj.getString("labels");
                                labelsView.setText(labels);
                            } else {
                                timeTextView.setText("阅读码请求失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MediaActivity.this,"[获取阅读码-解析失败]:" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.hide();
                    }

                    @Override
                    public void onBefore(Request request,int id) {
                        super.onBefore(request,id);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.show();
                    }

                    @Override
                    public void onError(Call call,Response response,Exception e,int id) {
                        super.onError(call,response,e,id);
                        timeTextView.setText("阅读码请求失败！");
                    }

                    @Override
                    public void onResponse(Object response,int id) {
                        // Passes the raw body to handleResponse; the cast assumes the callback
                        // delivers the body as a String.
                        handleResponse((String) response);
                    }
                });

        // The extra carries a whole JSON object, e.g. {"type":"CYType_home_ewm","token":...} as
        // built by JsBridge, whose inner type field selects the verify flow.
        String stringExtra = getIntent().getStringExtra("type");
        try {
            params = new JSONObject(stringExtra);
            type = params.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Ignores taps while the camera view reports it is recording.
            if (cameraView.recording) {//判断视频录制状态
                return;
            }

            cameraView.startRecording();

            // Five-second countdown with one-second ticks; onTick shows the seconds left and
            // onFinish stops recording and submits.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override// 录制成功
                public void onFinish() {
                    // Re-enables the button that onTick disabled, so the user can record again.
                    submitButton.setEnabled(true);
                    submitButton.setText("录制成功");

                    cameraView.stopRecording();
                    timeTextView.setText("");

                    try {
                        params.put("labels", labels);
                        params.put("labelsId", labelsId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Drops the type key so it is not sent; its value is still held in the type
                    // field.
                    if(!params.isNull("type")){
                        params.remove("type");
                    }
                    // The code-scan flow uses the code verify URL; any other type, including null,
                    // uses the general verify URL.
                    if (type != null && type.equals("CYType_home_ewm")) {
                        requestUrl = ApiUrls.EWM_VERIFY_URL;// 用码认证请求url
                    } else {
                        requestUrl = ApiUrls.VERIFY_URL;
                    }

                    Logger.logDebug("唇语验证入参：",params.toString());
                    LoadingHandler loadingHandler = new LoadingHandler();
                    String param = ParamCipher.encrypt(params.toString());
                    // Sends face.mp4 from the media folder under StoragePaths.ROOT as the file
                    // part, plus a fixed channel of 11 and the encrypted params in the param
                    // field.
                    OkHttpUtils.post()
                            .tag(requestTags)
                            .addFile("file","face.mp4",new File(StoragePaths.ROOT + "/金陵网证/media/","face.mp4"))
                            .url(requestUrl)
                            .addParam("channel","11")
                            .addParam("param",param)
                            .addHeader("Content-Type","multipart/form-data")
                            .build().execute(new JsonCallback(MediaActivity.this,loadingHandler,"认证中...") {
                        private String responseData;

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If parsing fails, a message is shown, but the type branches
                                // below still run.
                                responseData = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage("[唇语验证-错误]：",e.toString());
                            }

                            // Type "5" reports "0" to the callback saved by JLWZ.toUserInfo and
                            // closes this screen; the code-scan flow shows success and opens the
                            // result page; other types get no further action.
                            if ("5".equals(type)) {
                                JLWZ.getCb().onResult("0");
                                finish();
                            } else if (type != null && type.equals("CYType_home_ewm")) {
                                showMessage("验证通过！",Messages.successType);
                                startActivity(new Intent(MediaActivity.this.activity,WebViewActivity.class).putExtra("url", ApiUrls.RESULT_URL));
                            }
                        }

                        @Override
                        public void onFailure(String failResult) {
                            // Failures pass the failure text to the JLWZ callback whatever the
                            // type.
                            JLWZ.getCb().onResult(failResult);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // onAfter runs once the request ends, after success or failure, so the
                            // button then offers a new recording.
                            submitButton.setText("重新录制");
                        }

                        @Override
                        public void onBefore(Request request,int id) {
                            super.onBefore(request,id);
                            submitButton.setText("认证中...");
                        }
                    });
                }

                @SuppressLint("DefaultLocale") @Override public void onTick(long millisUntilFinished) {
                    // Integer division drops the remainder, e.g. 3999 ms left shows 3 seconds.
                    timeTextView.setText(String.format("剩下 %d S",millisUntilFinished / 1000));
                    // Kept disabled on each tick so no new recording can start until onFinish.
                    submitButton.setEnabled(false);
                    submitButton.setText("视频录制中...");
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen is paused without already finishing, e.g. the user switches away, the
        // camera and timer are stopped and the screen closes, so the flow is not resumed half
        // done.
        if (!isFinishing()) {
            if (cameraView != null) {
                cameraView.release();
                // Nulling the view keeps onDestroy from releasing it a second time.
                cameraView = null;
            }
            if (countDownTimer != null) countDownTimer.cancel();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        /* 取消请求 */
        OkHttpUtils.getInstance().cancelTag(requestTags);
        // Same cleanup as onPause, guarded by null checks because onPause may already have done
        // it.
        if (countDownTimer != null) countDownTimer.cancel();
        if (cameraView != null) {
            cameraView.release();
            cameraView = null;
        }
        super.onDestroy();
    }
}

/*
 * Builds a registration request from stored card data, password, phone and face image,
 * RSA-encrypts it, sends it on a worker thread and handles the reply on the main thread.
 * newInstance puts the Context in a static field shared by every instance. getData must reach its
 * JSON step before setPwd, which reuses that JSON. The handler Base64-decodes the reply and reads
 * status and msg. On status "0" it clears preferences except identity, opens the success screen
 * and sends a close command to the Bluetooth card reader; otherwise it shows msg in a dialog.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.utils.Base64Util;
import com.fenvero.jsgnsmrz.utils.SubRsaUtil;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.vondear.rxtool.RxNetTool;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WZJRegiUtils {

    /**
     * response is written by the worker thread and read in the handler after the message arrives;
     * status and msg keep their values between calls.
     */
    private String response, status, msg, phone, pwd, setdata;
    private JSONObject job;
    private CardInfo cardInfo;
    private ProgressDialog progressDialog;
    /**
     * Each newInstance call replaces this shared Context, and every toast, dialog and activity
     * start here uses it.
     */
    static Context context;
    private static BluetoothSocket socket;

    public WZJRegiUtils() {

    }

    String result = "";
    public static WZJRegiUtils newInstance(Context mContext) {
        context = mContext;
        return new WZJRegiUtils();
    }

    public void getData() {
        String cardinfo = SharedPreferencesUtil.getInstance().getString(Entity.wzj_cardInfo);
        try {
            // If parsing throws, cardInfo keeps its prior value, null on a new instance, and the
            // method returns below.
            cardInfo = Jsonutils.parse(context,cardinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cardInfo == null) {
            return;
        }
        myUtils.log("carinfo解析后",cardInfo.toString());
        pwd = SharedPreferencesUtil.getInstance().getString(Entity.wzj_password);
        phone = SharedPreferencesUtil.getInstance().getString("phone");
        setdata = SharedPreferencesUtil.getInstance().getString("face");
        job = new JSONObject();
        try {
            job.put("UKeyCode", cardInfo.getUKeyCode());
            job.put("DNCode", cardInfo.getDNCode());
            job.put("IDCode", cardInfo.getIDCode());
            job.put("Tiaozhanzhi", cardInfo.getTiaozhanzhi());
            job.put("fingerprint", cardInfo.getFingerPrint());
            job.put("xingming", cardInfo.getXINGMING());
            job.put("xingbie", cardInfo.getXingbie());
            job.put("Nation", cardInfo.getNATION());
            job.put("Birthday", cardInfo.getBirthdayYYYMMMDD());
            job.put("youxiaoqi", cardInfo.getYouxiaoqi());
            job.put("Address", cardInfo.getAddress());
            job.put("fazhenjiguan", cardInfo.getFazhenjiguan());
            job.put("sfzZp", cardInfo.getSfzzp());
            job.put("sfzXp", cardInfo.getSfzxp());
            job.put("otherInfo", cardInfo.getOtherInfo());
            job.put("takePic", setdata);
            job.put("Rzpass", pwd);
            job.put("Mobile", phone);
            job.put("registNumber", cardInfo.getRegistNumber());
            job.put("registPlace",cardInfo.getRegistPlace());
            job.put("registChannel",cardInfo.getRegistChannel());
            job.put("commandtype","sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // identity is saved before the network check, so it is stored even if the upload never
        // starts.
        SharedPreferencesUtil.getInstance().saveString("identity",cardInfo.getIDCode());

        if (!RxNetTool.isConnected(context)) {
            Toast.makeText(context,"网络异常！请检查您的网络...",Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog("数据上传中,请稍等...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The suffix is appended after encryption, so it travels in plain text after the
                // ciphertext.
                String sendSocketInfo = SubRsaUtil.rsaEncrypt(SubRsaUtil.publicKey_wzjrg, job.toString()) + "end&end";
                response = HttpSocket.send(sendSocketInfo);
                // what 0 means a non-empty reply, and what 1 means a null or empty reply.
                handler.sendEmptyMessage(response != null && response.length() > 0 ? 0 : 1);
            }
        }).start();

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates this instance, so the
     * instance must be created on the main thread for the UI calls in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            dismissProgressDialog();
            if (message.what == 0) {

                // A reply containing "Exception" is shown raw as error text and is not decoded.
                if (response.contains("Exception")){
                    Toast.makeText(context, "接口报错信息：" + response, Toast.LENGTH_SHORT).show();
                } else{
                    // The decoded bytes become a String in the platform default charset.
                    String decode = new String(Base64Util.decode(response));
                    myUtils.log("Socket返回数据",decode);
                    try {
                        JSONObject jsonObject = new JSONObject(decode);
                        status = jsonObject.getString("status");
                        msg = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // status is left unchanged here, so after a first failed parse it is null
                        // and the error dialog shows this msg.
                        msg = "返回数据解析失败";
                    }

                    if ("0".equals(status)) {
                        // This wipes every preference, including the card data and password read
                        // in getData; identity is saved again right after.
                        SharedPreferencesUtil.getInstance().getPrefer().edit().clear().commit();
                        SharedPreferencesUtil.getInstance().saveString("identity",cardInfo.getIDCode());
                        context.startActivity(new Intent(context, RegisterSuccessActivity.class));
                       CallWZJ();
                    } else {
                        new AlertDialog.Builder(context).setCancelable(false).setTitle("错误提示").setMessage(msg)
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    // The empty listener means the button only closes the dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }
                }
            } else {
                Toast.makeText(context, "服务器无响应，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //设置密码接口
    public void setPwd(YlCallback ylCallback) {
        // Requires job built by getData, or job.toString() throws. The timeouts are in
        // milliseconds: 500 s to connect and read, 50 s to write.
        OkHttpUtils.post().tag(this).url("http://203.0.113.10:8062/request").addParam("name", job.toString()).build().connTimeOut(500000).readTimeOut(500000).writeTimeOut(50000).execute(ylCallback);
    }

    private void CallWZJ() {

        socket = ReadCardScanActivity.socket;
        JSONObject object = new JSONObject();
        try {
            object.put("cmd","CloseComm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
         if (socket!=null&&socket.isConnected()){
             try {
                 // After writing the close command, the socket is closed and CancelBule runs
                 // whether or not the write succeeded.
                 socket.getOutputStream().write(object.toString().getBytes());
                 socket.close();
             } catch (IOException e) {
                 e.printStackTrace();
             }finally{
                 ReadCardScanActivity.CancelBule();
             }
         }else{
             // When the socket is not connected, only a toast is shown and CancelBule is not
             // called.
             Toast.makeText(context, "蓝牙socket没有连接", Toast.LENGTH_SHORT).show();
         }
    }

    public void showProgressDialog(String msg) {
        // The dialog is created once per instance and reused by later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns true only when a showing dialog was dismissed.
     */
    public Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            return true;
        }
        return false;
    }
}

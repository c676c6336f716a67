/*
 * Reads an ID card through a Bluetooth card reader that is found by scanning a QR code. The QR
 * text gives a MAC address, which is kept in the static mac field. start_seach matches that
 * address against bonded devices, and BluetoothStateBroadcastReceiver matches unbonded devices
 * reported by discovery; either path starts clientThread. clientThread opens the RFCOMM socket and
 * calls CallWZJ, which starts readThread to send the read command and stream the reply. All
 * progress reaches the UI through LinkDetectedHandler: messages with what 0 carry status, 1
 * carries reply data and 2 signals a connection failure, and reply text is buffered in StrCardInfo
 * until it is complete.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.utils.FileUtils;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫
 */
public class ReadCardScanActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnScan;
    private TextView mResultMsg;

    /**
     * True from onCreate or onRestart until onStop. clientThread sends the read command, and the
     * receiver restarts a search after Bluetooth turns on, only while it is true.
     */
    Boolean isRunAct = false;


    /**
     * Static so the static CallBackWZJ can reach it. It is set by clientThread, read by CallWZJ
     * and readThread, and closed in onDestroy.
     */
    public static BluetoothSocket socket;
    public static BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set to the matched reader before clientThread starts, because that thread connects to it;
     * CancelBule also removes its bond.
     */
    public static BluetoothDevice device_;
    /**
     * Built by CallWZJ before readThread starts, since that thread writes it as its first step.
     */
    private JSONObject json_callwzj;
    private BluetoothStateBroadcastReceiver bluetoothStateBroadcastReceiver;
    /**
     * Gives the static CallBackWZJ a context for its toast.
     */
    public static Context mcontext;
    /**
     * Target reader address from the QR code. Null means there is nothing to look for, so
     * CancelBule resets it to keep the receiver from searching again.
     */
    public static String mac = null;
    /**
     * Holds only the enable-Bluetooth prompt, so the receiver can close it once the adapter
     * reports STATE_ON.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mcontext = this;
        super.onCreate(savedInstanceState);
        isRunAct = true;
        setContentView(R.layout.activity_read_card);
        initView();
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        bluetoothStateBroadcastReceiver = new BluetoothStateBroadcastReceiver();
        registerReceiver(bluetoothStateBroadcastReceiver, filter);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        isRunAct = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunAct = false;
    }

    private void initView() {
        mBtnScan = findViewById(R.id.Btn_scan);
        mBtnScan.setOnClickListener(this);
        mTitleName.setText(R.string.wz_register_titlename);
        mResultMsg = findViewById(R.id.ResultMsg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Btn_scan:
                // The scanner opens only after the permission check succeeds; request code 0
                // routes its result to case 0 of onActivityResult.
                PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
                    @Override
                    public void Success() {
                        Intent intent = new Intent(context, CaptureActivity.class);
                        context.startActivityForResult(intent, 0);
                    }
                }).CheckPer();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myUtils.log("扫码", requestCode + "--" + resultCode);
        switch (requestCode) {
            case 0:
                if (data == null) {
                    return;
                }
                //处理扫描结果
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A result_type of 1 carries the decoded text in result_string. A value of 2 is
                // treated as an unreadable code, and any other value is ignored without a message.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    try {
                        // The text must be a JSON object with mac and serialno; a missing key or
                        // non-JSON text throws JSONException and shows the failure toast. Because
                        // mac is stored before serialno is read, a code without serialno still
                        // leaves mac set, though no dialog is shown. serialno is only logged.
                        JSONObject jsonObject = new JSONObject(result);
                        String macAddress = jsonObject.getString("mac");
                        ReadCardScanActivity.mac = macAddress;
                        String serialno = jsonObject.getString("serialno");
                        myUtils.log("扫码", macAddress + "--" + serialno);
                        ShowReadCardDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast("解析二维码失败");
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast("解析二维码失败");
                }
        }
    }

    /**
     * Both dialogs lead to start_seach on confirm. When Bluetooth is off, the dialog is kept in
     * alertDialog; if the user turns Bluetooth on first, the receiver closes it and starts the
     * search itself.
     */
    private void ShowReadCardDialog() {
        if (mBtAdapter.isEnabled()) {
            new AlertDialog.Builder(context)
                    .setTitle("提醒")
                    .setMessage("请将您的身份证放置在网证机读卡区")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start_seach();
                        }
                    })
                    .show();
        } else {
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle("提醒")
                    .setMessage("请开启您的蓝牙设备")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start_seach();
                        }
                    })
                    .show();
        }
    }

    /**
     * Cancels any running discovery, starts a new one and posts a status message, then checks
     * bonded devices for mac. A bonded match connects at once and stops discovery. An unbonded
     * reader is left to the receiver's ACTION_FOUND case, which skips bonded devices, so the two
     * paths do not both fire for one device.
     */
    private void start_seach() {
        // 开始搜索
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
        Message msg = new Message();
        msg.obj = "蓝牙设备搜索中...";
        msg.what = 0;
        LinkDetectedHandler.sendMessage(msg);
        //已经绑过的设备
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                myUtils.log("蓝牙搜索-1", device.getName() + "------" + device.getAddress());
                // Uses exact string equality, so the QR's mac must match getAddress() character
                // for character, letter case included.
                if (device.getAddress().equals(mac)) { //对比mac 地址
                    device_ = mBtAdapter.getRemoteDevice(mac);
                    new clientThread().start();
                    mBtAdapter.cancelDiscovery();
                }
            }
        } else {
            myUtils.log("蓝牙搜索", "No devices have been paired");
        }
    }

    /**
     * Created on the main thread as an activity field, so handleMessage runs there and may touch
     * views; every message text is also appended to the log file.
     */
    @SuppressLint("HandlerLeak")
    private Handler LinkDetectedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            myUtils.log("蓝牙结果反馈", msg.obj + "");
            WriteLog(msg.obj + "");
            if (msg.what == 1) {
                showProgressDialog("正在读取身份证信息...", true);
                // An empty or null data message just closes the progress dialog.
                if (msg.obj != null && ((String) msg.obj).length() > 0) {
                    StrCardInfo.append((String) msg.obj);
                    // Chunks are joined before the end check, so a terminator split across reads
                    // is still found. For example, "abc0b" then "0d" gives "abc0b0d", which ends
                    // with "0b0d" and yields CardInfo "abc".
                    if (StrCardInfo.toString().endsWith("0b0d")) {
                        String CardInfo = StrCardInfo.substring(0, StrCardInfo.length() - 4);
                        myUtils.log("蓝牙结果反馈完整信息", CardInfo);
                        dismissProgressDialog();
                        //读卡完成
                        StartActPutE(ReadCardInfoShowActivity.class, CardInfo);
                        // Cleared after the hand-off so a later read starts from an empty buffer.
                        StrCardInfo.setLength(0);
                    }
                } else {
                    dismissProgressDialog();
                }
            } else if (msg.what == 2) {
                // The failure text stays up for 3 seconds. The sleep runs on a separate thread so
                // the main thread is not blocked, and the dismissal is posted back to it;
                // meanwhile the reader is told the read failed.
                showProgressDialog(msg.obj + "", false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }
                }).start();
                //通知网证机读取失败
                CallBackWZJ(false);
            } else {
                showProgressDialog(msg.obj + "", false);
            }
        }
    };
    //读卡数据信息
    StringBuilder StrCardInfo = new StringBuilder();

    /**
     * Appends each line to Readidlog.txt under Entity.path_log.
     */
    private static void WriteLog(String s) {
        FileUtils.writeTxtToFile(s, Entity.path_log, "Readidlog.txt");
    }

    /**
     * Runs on clientThread, so its toast is posted to the UI thread. The command JSON is built
     * before readThread starts because that thread sends it.
     */
    private void CallWZJ() {
        json_callwzj = new JSONObject();
        try {
            json_callwzj.put("cmd", "readidcardinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (socket != null && socket.isConnected()) {
            new readThread().start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "socket没有连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the user to enable Bluetooth each time the screen starts with the adapter off.
        // Request code 3 has no case in onActivityResult, so the outcome is picked up by the
        // receiver's STATE_ON branch instead.
        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 3);

        }
    }

    //网证机收到读卡信息后回调
    public static void CallBackWZJ(Boolean isSuccess) {
        // Sends {"cmd":"responseok"} or {"cmd":"responseerror"} as raw bytes over the shared
        // socket, and records success in idlog.txt. Being static, it relies on the static socket
        // and mcontext.
        JSONObject json_result = new JSONObject();
        try {
            if (isSuccess) {
                json_result.put("cmd", "responseok");
                FileUtils.writeTxtToFile("responseok--success", Entity.path_log, "idlog.txt");
            } else {
                json_result.put("cmd", "responseerror");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            WriteLog("JSONObject:"+e.toString());
        }

        if (socket != null && socket.isConnected()) {
            try {
                OutputStream outStream = socket.getOutputStream();
                if (outStream != null) {
                    outStream.write(json_result.toString().getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
                WriteLog("IOException:"+e.toString());
            }
        } else {
            Toast.makeText(mcontext, "socket没有连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void doMsg() {
        // CancelBule unpairs the reader, stops discovery, turns Bluetooth off and clears mac
        // before the non-cancelable timeout dialog appears; the dialog's button only closes it.
        CancelBule();
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("读卡超时，请重新操作。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    // 读取网证机返回的数据
    private class readThread extends Thread {
        @Override
        public void run() {
            // Writes the read command, then loops reading up to 1024 bytes at a time and posts
            // each nonempty chunk as a what 1 message. The loop ends only when read throws
            // IOException, such as when the socket is closed, and then the stream is closed.
            InputStream inStream = null;
            byte[] buffer = new byte[1024];
            try {
                // 发送读卡指令
                socket.getOutputStream().write(json_callwzj.toString().getBytes());
                inStream = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                WriteLog("Exception:"+e.toString());
            }
            // If writing the command or getting the stream failed, inStream is still null and the
            // thread ends without reading.
            if (inStream == null)
                return;
            int bytes = 0;
            while (true) {
                try {
                    bytes = inStream.read(buffer);// 获得数据
                    if (bytes > 0) {
                        // Copies only the bytes actually read, so leftover bytes from an earlier,
                        // longer read in buffer are not decoded.
                        byte[] buff = new byte[bytes];
                        for (int i = 0; i < bytes; i++) {
                            buff[i] = buffer[i];
                        }
                        String str = new String(buff);// 转换成字符串
                        // A chunk containing CONN:OK is logged and dropped, so it never reaches
                        // the card text buffer.
                        if (str.contains("CONN:OK")) {
                            WriteLog("蓝牙链接状态回调:" + "info");
                            continue;
                        }
                        Message msg = new Message();
                        msg.obj = str;
                        msg.what = 1;
                        LinkDetectedHandler.sendMessage(msg);// 发送到主界面处理 更新UI
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //连接现有的已绑定设备
    private class clientThread extends Thread {
        @Override
        public void run() {
            try {
                // Posts a status line and connects through the service UUID. If that throws, it
                // retries through the hidden createRfcommSocket method on channel 1. If the retry
                // also fails, its exception is rethrown to the outer catch, which posts a what 2
                // failure message.
                Message msg1 = new Message();
                msg1.obj = "请稍候，正在连接蓝牙网证机:" + mac;
                msg1.what = 0;
                LinkDetectedHandler.sendMessage(msg1);

                try {
                    socket = device_
                            .createRfcommSocketToServiceRecord(UUID
                                    .fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    socket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag-connect-Exception", e.toString());
                    try {
                        socket = (BluetoothSocket) device_.getClass()
                                .getMethod("createRfcommSocket", int.class)
                                .invoke(device_, 1);
                        socket.connect();
                    } catch (Exception el) {
                        el.printStackTrace();
                        throw el;
                    }
                }
                Message msg = new Message();
                msg.obj = "已经连接上蓝牙网证机！根据设定步骤进行操作！";
                msg.what = 0;
                LinkDetectedHandler.sendMessage(msg);
                // When the activity is stopped, the connection stays open but no read command is
                // sent.
                if (isRunAct)
                    //调用悟证机
                    CallWZJ();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("connect", "", e);
                Message msg = new Message();
                msg.obj = "连接网证机异常！断开连接重新试一试。";
                msg.what = 2;
                LinkDetectedHandler.sendMessage(msg);
            }
        }
    }

    //取消配对
    public static void CancelBule() {
        // removeBond is invoked by reflection and any error from it is ignored, so discovery is
        // still cancelled, Bluetooth disabled and mac cleared. With Bluetooth off, the next
        // onStart asks the user to enable it again.
        if (mBtAdapter != null) {
            if (device_ != null)
                try {
                    Method m = device_.getClass().getMethod("removeBond",
                            (Class[]) null);
                    m.invoke(device_, (Object[]) null);
                } catch (Exception e) {
                }
            mBtAdapter.cancelDiscovery();
            if (mBtAdapter.isEnabled()) {
                mBtAdapter.disable();
            }
            mac = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before the socket is closed. Closing the socket makes readThread's blocking read
        // throw, which ends its loop.
        CancelBule();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bluetoothStateBroadcastReceiver != null) {
            unregisterReceiver(bluetoothStateBroadcastReceiver);
            bluetoothStateBroadcastReceiver = null;
        }
        isRunAct = false;
    }

    /**
     * Shows toasts for adapter on/off and ACL link changes. It also restarts the search when the
     * adapter comes on with a scanned mac, and connects to an unbonded reader seen during
     * discovery. For adapter state broadcasts, device is null and is not used.
     */
    public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            int btState = -1;
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches neither case.
                    btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (btState) {
                        case BluetoothAdapter.STATE_OFF:
                            Toast.makeText(context, "蓝牙已关闭", Toast.LENGTH_SHORT).show();
                            break;

                        case BluetoothAdapter.STATE_ON:
                            Toast.makeText(context, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                            if (alertDialog != null)
                                alertDialog.dismiss();
                            // Searches again only when a mac has been scanned and the activity is
                            // visible.
                            if (mac != null && isRunAct)
                                start_seach();
                            break;

                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:    //已连接
                    Toast.makeText(context, "蓝牙设备:" + device.getName() + "已链接", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED://已断开
                    Toast.makeText(context, "蓝牙设备:" + device.getName() + "断开链接", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // 搜索到的远程设备
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {//未配对的设备
                        myUtils.log("蓝牙搜索-2", device.getName() + "------" + device.getAddress());
                        if (device.getAddress().equals(mac)) { //对比mac 地址
                            device_ = mBtAdapter.getRemoteDevice(mac);
                            new clientThread().start();
                            mBtAdapter.cancelDiscovery();
                        }
                    }
                    break;

                // Pairing requests are only logged; no pairing response is sent here.
                case "android.bluetooth.device.action.PAIRING_REQUEST":
                    myUtils.log("------------权限请求-----------------", "");
                    break;
            }
        }
    }
}

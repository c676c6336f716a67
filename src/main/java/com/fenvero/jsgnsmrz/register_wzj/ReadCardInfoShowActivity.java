/*
 * Shows the identity card data handed over by ReadCardScanActivity and lets the user go on to
 * HtActivity. The "type" intent extra is Base64-decoded into JSON, parsed by Jsonutils.parse, and
 * checked for a name and ID number; the outcome is reported back through
 * ReadCardScanActivity.CallBackWZJ. On success the raw JSON, the ID number and the name are saved
 * to shared preferences for later steps, and the card fields fill the text views.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.utils.Base64Util;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;

/**
 * 无纸化注册-用户信息展示
 */
public class ReadCardInfoShowActivity extends BaseActivity implements View.OnClickListener {


	private GridLayout mGridLayout;
	private ImageView  mIvPhoto;
	private TextView   mTvName;
	private Button     mBtnOk;
	private CardInfo   cardInfo;
	private TextView mTvSex;
	private TextView mTvEhtnic;
	private TextView mTvBirthday;
	private TextView mTvAddress;
	private TextView mTvNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_card_show);
		initView();
		// setView writes into the views, so it must run after initView has looked them up.
		setView();
	}

	/**
	 *  解析身份证信息并展示
	 */
	private void setView() {
		String code = getIntent().getStringExtra("type");
		if (code==null) {
			Toast("身份证读取为空!");
			return;
		}
		// Decodes with the platform default charset, which is UTF-8 on Android.
		String data = new String(Base64Util.decode(code));
		myUtils.log("身份证信息",data);

		try {
			cardInfo = Jsonutils.parse(context, data);
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog cannot be cancelled, so the only way past it is its button, which also
			// calls CancelBule before finishing.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("身份证读取错误,请重新扫码").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					bluetCannel();
					finish();
				}
			}).show();
			ReadCardScanActivity.CallBackWZJ(false);
			return;
		}
		// Jsonutils.parse fills missing keys with empty strings, so a parse can succeed without a
		// usable card; both the name and the ID number are required.
		if (TextUtils.isEmpty(cardInfo.getXINGMING())||TextUtils.isEmpty(cardInfo.getIDCode())) {
			Toast("身份证读取错误,请重新读");
			// finish() only schedules the close, so the failure callback below still runs.
			finish();
			ReadCardScanActivity.CallBackWZJ(false);
			return;
		}
		ReadCardScanActivity.CallBackWZJ(true);
		myUtils.log("身份证信息tostring", cardInfo.toString());
		//保存存身份证信息
		SharedPreferencesUtil.getInstance().saveString(Entity.wzj_cardInfo,data);
		mTvName.setText(cardInfo.getXINGMING());
		mTvSex.setText(cardInfo.getXingbienm());
		mTvEhtnic.setText(cardInfo.getNationName());
		mTvBirthday.setText(cardInfo.getBirthday());
		mTvAddress.setText(cardInfo.getAddress());
		mTvNumber.setText(cardInfo.getIDCode());
		SharedPreferencesUtil.getInstance().saveString("identity",cardInfo.getIDCode());
		SharedPreferencesUtil.getInstance().saveString("name",cardInfo.getXINGMING());
	}

	private void initView() {
		mTitleName.setText(R.string.wz_register_titlename);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mTvEhtnic = (TextView) findViewById(R.id.tv_ehtnic);
		mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvNumber = (TextView) findViewById(R.id.tv_number);
		mGridLayout = (GridLayout) findViewById(R.id.gridLayout);
		mBtnOk = (Button) findViewById(R.id.Btn_ok);
		mBtnOk.setOnClickListener(this);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetCannel();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Btn_ok:
				CheckPer();
				break;
		}
	}

	private void CheckPer() {
		PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
			@Override
			public void Success() {
				// Reached only through the Success callback of the permission check.
				StartActPutE(HtActivity.class,"HtType_wz_register");
			}
		}).CheckPer();
	}

	/**
	 * Both the system back key and the title back button call CancelBule, so
	 * ReadCardScanActivity.CancelBule runs whichever way the user leaves.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		bluetCannel();
	}

	private void bluetCannel() {
		ReadCardScanActivity.CancelBule();
	}
}

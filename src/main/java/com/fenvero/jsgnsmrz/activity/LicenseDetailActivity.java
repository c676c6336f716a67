/*
 * Shows the details of one electronic credential passed in by intent. On creation it asks
 * UserService for the credential by its auth code, decodes the returned Base64 payload into a
 * temp.pdf file under Entity.path, and opens that file in a WebView through a bundled index.html
 * page. onDestroy removes the file. When the service asks for a face check, HtActivity is started
 * for a result, and onActivityResult repeats the request with the returned image data until it
 * succeeds, is cancelled or fails. showLicense paints each credential type's fields onto template
 * bitmaps at fixed pixel positions, using drawNewlineText and drawSealText for wrapped and
 * stamp-style text, and pdfToBitmap renders the first page of a PDF file into a bitmap.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.bean.License;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.Base64Util;

import java.io.File;

/**
 * 电子证件详情
 */

public class LicenseDetailActivity extends BaseActivity
{
	/**
	 * Credential read from the "license" intent extra. onCreate dereferences it at once, so the
	 * extra must be present. Its auth code goes into every detail request and selects the branch
	 * in showLicense.
	 */
	private License license;

	/**
	 * mTvName shows the credential name. Tapping mTvCorrect opens CorrectLicenseErrorActivity
	 * without passing the credential.
	 */
	private TextView mTvName, mTvCorrect;
	/**
	 * Front and back images. Only showLicense sets them, and some of its branches fill only the
	 * first one.
	 */
	private ImageView mIvDetail1, mIvDetail2;
	private WebView webView;

	/**
	 * Binds the views, configures the WebView, then sends the first detail request with only the
	 * auth code. The outcome arrives in the callback below.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credential_detail);

		license = (License) getIntent().getSerializableExtra("license");

		mTitleName.setText("证件详情");

		mTvName = (TextView) findViewById(R.id.tv_license_detail_activity_name);
		mTvCorrect = (TextView) findViewById(R.id.tv_license_detail_activity_correct);

		mTvName.setText(license.getName());
		mTvCorrect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(context, CorrectLicenseErrorActivity.class));
			}
		});

		mIvDetail1 = (ImageView) findViewById(R.id.iv_license_detail1);
		mIvDetail2 = (ImageView) findViewById(R.id.iv_license_detail2);
		webView = (WebView) findViewById(R.id.wv);
		// JavaScript and file-URL access are enabled for the local asset page, which gets the PDF
		// path as its query string. Wide viewport, overview mode and pinch zoom without on-screen
		// buttons let the page fit the screen and be zoomed.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		// This first request body carries only authCode. The retry in onActivityResult adds
		// imageData.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("authCode", license.getAuthCode());
		new UserService(context).getLicenseDetail(jsonObject.toString(), new MyStringCallback(context,"正在加载证件详情...")
		{
			@Override
			protected void onSuccess(String result)
			{
				// Drops the first 100 characters of file_data and decodes the rest to Entity.path
				// + "temp.pdf", overwriting any earlier copy. It then hands that path to the
				// viewer as the query part of the URL.
				String fileData = JSONObject.parseObject(result).getString("file_data");
				Base64Util.base64StringToPdfFile(fileData.substring(100), Entity.path + "temp.pdf");
				webView.loadUrl("file:///android_asset/index.html?" + Entity.path + "temp.pdf");
			}

			@Override
			protected void needFace()
			{
				// Starts HtActivity for a result with request code 11221. onActivityResult matches
				// that code and resends the request with the captured image.
				Intent intent = new Intent(context, HtActivity.class);
				intent.putExtra("type", "HtType_credential_detail");
				context.startActivityForResult(intent, 11221);
			}

			@Override
			protected void dealWithError()
			{
				finish();
			}
		});
	}

	/**
	 * Parses the "data" object of a response and paints it onto drawable templates chosen by auth
	 * code, with coordinates in template pixels. One TextPaint serves a whole branch, so each
	 * change of size or colour, including those made by drawSealText, carries over to later text
	 * until it is reset. Codes other than 1 to 7 draw nothing.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void showLicense(String result)
	{
		JSONObject licenseData = JSONObject.parseObject(result).getJSONObject("data");
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		switch (license.getAuthCode())
		{
			case "1": // 身份证
				// Decoded resources are immutable, so each template is copied as a mutable
				// ARGB_8888 bitmap before a Canvas can draw on it.
				Bitmap idBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_id_card1).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas1 = new Canvas(idBitmap1);
				paint.setTextSize(25);
				paint.setColor(Color.BLACK);
				mCanvas1.drawBitmap(idBitmap1, 0, 0, null);
				// The RX photo starts at the offset given by photo_begin. Spaces are turned back
				// into '+', a Base64 character, before decoding. The result passes through
				// getNewBitmap with 180 by 240 and is placed at (472, 45).
				String photoData1 = licenseData.getString("RX");
				Bitmap photoBitmap1 = base64ToBitmap(photoData1.substring(licenseData.getIntValue("photo_begin")).replace(" ", "+"));
				photoBitmap1 = getNewBitmap(photoBitmap1, 180, 240);
				mCanvas1.drawBitmap(photoBitmap1, 472, 45, null);
				mCanvas1.drawText(licenseData.getString("CYRMC"), 155, 71, paint);
				// An XB of "1" is shown as male here and in the permit branch, while the residence
				// and driving branches treat "0" as male. Any other value shows female.
				mCanvas1.drawText(licenseData.getString("XB").equals("1") ? "男" : "女", 155, 123, paint);
				mCanvas1.drawText(licenseData.getString("MZ"), 295, 123, paint);
				// CSRQ is cut by position, so it needs at least ten characters with separators at
				// indexes 4 and 7. A yyyy-MM-dd value, for example, puts year, month and day into
				// the three boxes.
				mCanvas1.drawText(licenseData.getString("CSRQ").substring(0, 4), 155, 178, paint);
				mCanvas1.drawText(licenseData.getString("CSRQ").substring(5, 7), 258, 178, paint);
				mCanvas1.drawText(licenseData.getString("CSRQ").substring(8, 10), 326, 178, paint);
				mCanvas1.drawText(licenseData.getString("ZZHM"), 250, 390, paint);
				// ZZ wraps every 10 characters, with rows 25 pixels apart starting at y 230.
				drawNewlineText(mCanvas1, paint, licenseData.getString("ZZ"), 10, 155, 230, 25);
				mIvDetail1.setImageBitmap(idBitmap1);

				Bitmap idBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_id_card2).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas2 = new Canvas(idBitmap2);
				mCanvas2.drawBitmap(idBitmap2, 0, 0, null);
				mCanvas2.drawText(licenseData.getString("QFJG"), 280, 344, paint);
				// Dashes in the issue and end dates become dots, so the single '-' that joins them
				// still reads as a range.
				mCanvas2.drawText(licenseData.getString("FZRQ").replace("-", ".") + "-" + licenseData.getString("YXQJSRQ").replace("-", "."),
						280, 390, paint);
				mIvDetail2.setImageBitmap(idBitmap2);
				break;
			case "2": // 居住证
				Bitmap residenceBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_residence_card1).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas3 = new Canvas(residenceBitmap1);
				paint.setTextSize(23);
				paint.setColor(Color.BLACK);//笔刷颜色
				mCanvas3.drawBitmap(residenceBitmap1, 0, 0, null);
				mCanvas3.drawText(licenseData.getString("CYRMC"), 180, 76, paint);
				mCanvas3.drawText(licenseData.getString("XB").equals("0") ? "男" : "女", 180, 128, paint);
				mCanvas3.drawText(licenseData.getString("MZ"), 345, 130, paint);
				mCanvas3.drawText(licenseData.getString("CSRQ").substring(0, 4), 180, 181, paint);
				mCanvas3.drawText(licenseData.getString("CSRQ").substring(5, 7), 273, 181, paint);
				mCanvas3.drawText(licenseData.getString("CSRQ").substring(8, 10), 331, 181, paint);
				mCanvas3.drawText(licenseData.getString("CYRSFZJHM"), 180, 234, paint);
				// Both addresses wrap at 19 characters with 23-pixel spacing, up to five rows
				// each.
				drawNewlineText(mCanvas3, paint, licenseData.getString("HJDZ_DZMC"), 19, 180, 286, 23);
				drawNewlineText(mCanvas3, paint, licenseData.getString("SLDZZ"), 19, 180, 340, 23);
				mCanvas3.drawText(licenseData.getString("FZJGMC"), 180, 393, paint);
				mCanvas3.drawText(licenseData.getString("FZRQ"), 485, 393, paint);
				mIvDetail1.setImageBitmap(residenceBitmap1);

				// The back is a fixed drawable with no data drawn on it.
				mIvDetail2.setImageResource(R.drawable.bg_residence_card2);
				break;
			case "3": // 驾驶证
				Bitmap drivingLicenseBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_driving_license1).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas4 = new Canvas(drivingLicenseBitmap1);
				mCanvas4.drawBitmap(drivingLicenseBitmap1, 0, 0, null);

				paint.setTextSize(28);
				mCanvas4.drawText(licenseData.getString("ZZHM"), 288, 107, paint);
				mCanvas4.drawText(licenseData.getString("CYRMC"), 95, 152, paint);
				mCanvas4.drawText(licenseData.getString("XB").equals("0") ? "男" : "女", 346, 151, paint);
				mCanvas4.drawText(licenseData.getString("GJ"), 524, 150, paint);

				String address = licenseData.getString("ZZ");
				// Addresses of 39 or more characters are cut to 38. With 19 per row that gives
				// exactly two rows: a 45-character address becomes 38, drawn as 19 and 19.
				drawNewlineText(mCanvas4, paint, address.length() >= 39 ? address.substring(0, 38) : address, 19, 110, 202, 48);

				mCanvas4.drawText(licenseData.getString("CSRQ"), 306, 295, paint);
				mCanvas4.drawText(licenseData.getString("CCLZRQ"), 345, 345, paint);
				mCanvas4.drawText(licenseData.getString("ZJCX"), 315, 396, paint);
				mCanvas4.drawText(licenseData.getString("YXQKSRQ") + " 至 " + licenseData.getString("YXQJSRQ"), 148, 450, paint);
				// drawSealText leaves the paint red at size 25, so the back side below resets both
				// size and colour.
				drawSealText(mCanvas4, paint, licenseData.getString("FZJGMC"), 42, 307);
				mIvDetail1.setImageBitmap(drivingLicenseBitmap1);

				Bitmap drivingLicenseBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_driving_license2).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas5 = new Canvas(drivingLicenseBitmap2);
				mCanvas5.drawBitmap(drivingLicenseBitmap2, 0, 0, null);
				paint.setTextSize(26);
				paint.setColor(Color.BLACK);
				mCanvas5.drawText(licenseData.getString("ZZHM"), 288, 95, paint);
				mCanvas5.drawText(licenseData.getString("CYRMC"), 98, 133, paint);
				mCanvas5.drawText(licenseData.getString("DABH"), 425, 133, paint);
				mIvDetail2.setImageBitmap(drivingLicenseBitmap2);
				break;
			case "4": // 行驶证
				Bitmap vehicleLicenseBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vehicle_license1).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas6 = new Canvas(vehicleLicenseBitmap1);
				mCanvas6.drawBitmap(vehicleLicenseBitmap1, 0, 0, null);
				paint.setTextSize(28);
				mCanvas6.drawText(licenseData.getString("ZZHM"), 122, 130, paint);
				mCanvas6.drawText(licenseData.getString("CLLX"), 400, 130, paint);
				mCanvas6.drawText(licenseData.getString("CYRMC"), 122, 185, paint);
				mCanvas6.drawText(licenseData.getString("ZZ"), 122, 238, paint);
				mCanvas6.drawText(licenseData.getString("SYXZ"), 122, 292, paint);
				mCanvas6.drawText(licenseData.getString("PPXH"), 341, 292, paint);
				mCanvas6.drawText(licenseData.getString("CLSBDH"), 317, 345, paint);
				mCanvas6.drawText(licenseData.getString("FDJHM"), 295, 399, paint);
				mCanvas6.drawText(licenseData.getString("ZCRQ"), 289, 450, paint);
				mCanvas6.drawText(licenseData.getString("FZRQ"), 518, 450, paint);
				drawSealText(mCanvas6, paint, licenseData.getString("FZJGMC"), 38, 353);
				mIvDetail1.setImageBitmap(vehicleLicenseBitmap1);

				Bitmap vehicleLicenseBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vehicle_license2).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas7 = new Canvas(vehicleLicenseBitmap2);
				mCanvas7.drawBitmap(vehicleLicenseBitmap2, 0, 0, null);
				// Size and colour are reset here because the seal on the front changed the shared
				// paint.
				paint.setTextSize(28);
				paint.setColor(Color.BLACK);
				mCanvas7.drawText(licenseData.getString("ZZHM"), 117, 64, paint);
				mCanvas7.drawText(licenseData.getString("DABH"), 405, 64, paint);
				mCanvas7.drawText(licenseData.getString("HDZRS"), 134, 117, paint);
				mCanvas7.drawText(licenseData.getString("ZZL"), 530, 117, paint);
				mCanvas7.drawText(licenseData.getString("ZBZL"), 118, 172, paint);
				mCanvas7.drawText(licenseData.getString("HDZZL"), 530, 172, paint);
				mCanvas7.drawText(licenseData.getString("WKCC"), 118, 224, paint);
				mCanvas7.drawText(licenseData.getString("ZQYZZL"), 530, 224, paint);
				mCanvas7.drawText("没有找到这个字段这是个展示文字", 118, 277, paint);
				mCanvas7.drawText("没有找到这个字段这是个展示文字", 118, 380, paint);
				mIvDetail2.setImageBitmap(vehicleLicenseBitmap2);
				break;
			case "5": // 护照
				Bitmap passportBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_passport).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas8 = new Canvas(passportBitmap);
				mCanvas8.drawBitmap(passportBitmap, 0, 0, null);
				// The passport photo is the file_data of the ZP object. It is decoded without the
				// offset or space replacement used for the identity card photo.
				String photoData3 = licenseData.getJSONObject("ZP").getString("file_data");
				Bitmap photoBitmap3 = base64ToBitmap(photoData3);
				photoBitmap3 = getNewBitmap(photoBitmap3, 148, 196);
				mCanvas8.drawBitmap(photoBitmap3, 70, 140, null);
				// Fixed bilingual labels are drawn small in a brown tone. The values then go 18
				// pixels below each label in black.
				paint.setTextSize(15);
				paint.setColor(Color.parseColor("#B0664F"));
				mCanvas8.drawText("类型/Type", 230, 100, paint);
				mCanvas8.drawText("国家码/County Code", 320, 100, paint);
				mCanvas8.drawText("护照号码/Passport No.", 480, 100, paint);
				mCanvas8.drawText("姓名/Name", 230, 150, paint);
				mCanvas8.drawText("性别/Sex", 230, 230, paint);
				mCanvas8.drawText("国籍/Nationality", 320, 230, paint);
				mCanvas8.drawText("出生日期/Date of birth", 470, 230, paint);
				mCanvas8.drawText("出生地点/Place of birth", 230, 280, paint);
				mCanvas8.drawText("签发日期/Date of issue", 470, 280, paint);
				mCanvas8.drawText("签发地点/Place of issue", 230, 330, paint);
				mCanvas8.drawText("有效期至/Date of expiry", 470, 330, paint);
				mCanvas8.drawText("签发机关/Authority", 230, 380, paint);

				paint.setTextSize(18);
				paint.setColor(Color.BLACK);
				mCanvas8.drawText(licenseData.getString("LX"), 230, 118, paint);
				mCanvas8.drawText(licenseData.getString("GJM"), 320, 118, paint);
				mCanvas8.drawText(licenseData.getString("ZZHM"), 480, 118, paint);
				mCanvas8.drawText(licenseData.getString("CYRMC"), 230, 168, paint);
				mCanvas8.drawText(licenseData.getString("XB"), 230, 248, paint);
				mCanvas8.drawText(licenseData.getString("GJ"), 320, 248, paint);
				mCanvas8.drawText(licenseData.getString("CCRQ"), 470, 248, paint);
				mCanvas8.drawText(licenseData.getString("CCDD"), 230, 298, paint);
				mCanvas8.drawText(licenseData.getString("QFRQ1"), 470, 298, paint);
				mCanvas8.drawText(licenseData.getString("QFDD"), 230, 348, paint);
				mCanvas8.drawText(licenseData.getString("YXQZ"), 470, 348, paint);
				mCanvas8.drawText(licenseData.getString("FZJGMC"), 230, 398, paint);
				mIvDetail1.setImageBitmap(passportBitmap);
				break;
			case "6": // 港澳通行证
			case "7": // 台湾通行证
				// Codes 6 and 7 share one template and differ only in the title string drawn at
				// the top.
				String text = license.getAuthCode().equals("6") ? getResources().getString(R.string.gang_ao) : getResources().getString(R.string.tai);
				Bitmap gangaotaiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gangaotai).copy(Bitmap.Config.ARGB_8888, true);
				Canvas mCanvas9 = new Canvas(gangaotaiBitmap);
				mCanvas9.drawBitmap(gangaotaiBitmap, 0, 0, null);
				String photoData4 = licenseData.getJSONObject("CYRXP").getString("file_data");
				Bitmap photoBitmap4 = base64ToBitmap(photoData4);
				photoBitmap4 = getNewBitmap(photoBitmap4, 148, 196);
				mCanvas9.drawBitmap(photoBitmap4, 57, 97, null);
				paint.setColor(Color.parseColor("#1E257B"));
				paint.setTextSize(40);
				mCanvas9.drawText(text, 128, 53, paint);
				paint.setTextSize(24);
				mCanvas9.drawText("出生日期", 230, 178, paint);
				mCanvas9.drawText("性别", 420, 178, paint);
				mCanvas9.drawText("有效期限", 230, 259, paint);
				mCanvas9.drawText("签发机关", 230, 340, paint);
				mCanvas9.drawText("签发地点", 510, 340, paint);

				paint.setColor(Color.BLACK);
				mCanvas9.drawText(licenseData.getString("CYRMC"), 230, 125, paint);
				mCanvas9.drawText(licenseData.getString("CSRQ"), 230, 206, paint);
				mCanvas9.drawText(licenseData.getString("XB").equals("1") ? "男" : "女", 420, 206, paint);
				mCanvas9.drawText(licenseData.getString("YXQJSRQ"), 230, 287, paint);
				mCanvas9.drawText(licenseData.getString("FZJGMC"), 230, 368, paint);
				mCanvas9.drawText(licenseData.getString("QFDD"), 510, 368, paint);
				mIvDetail1.setImageBitmap(gangaotaiBitmap);
				break;
			default:
				break;
		}
	}

	/**
	 * 折叠文字换行
	 */
	private void drawNewlineText(Canvas canvas, TextPaint textPaint, String text, int size, float startX, float startY, float space)
	{
		// Splits text into rows of size characters, up to five rows, each placed space pixels
		// below the last. For size 19 and 30 characters, 30 is not below 20 but is below 39, so
		// the rows are characters 0–19 and 19–30. Text longer than five times size matches no
		// branch and is not drawn. An empty string draws one empty row.
		int length = text.length();
		if (length < size + 1)
		{
			canvas.drawText(text, startX, startY, textPaint);
		}
		else if (length < size * 2 + 1)
		{
			canvas.drawText(text.substring(0, size), startX, startY, textPaint);
			canvas.drawText(text.substring(size, length), startX, startY + space, textPaint);
		}
		else if (length < size * 3 + 1)
		{
			canvas.drawText(text.substring(0, size), startX, startY, textPaint);
			canvas.drawText(text.substring(size, size * 2), startX, startY + space, textPaint);
			canvas.drawText(text.substring(size * 2, length), startX, startY + space * 2, textPaint);
		}
		else if (length < size * 4 + 1)
		{
			canvas.drawText(text.substring(0, size), startX, startY, textPaint);
			canvas.drawText(text.substring(size, size * 2), startX, startY + space, textPaint);
			canvas.drawText(text.substring(size * 2, size * 3), startX, startY + space * 2, textPaint);
			canvas.drawText(text.substring(size * 3, length), startX, startY + space * 3, textPaint);
		}
		else if (length < size * 5 + 1)
		{
			canvas.drawText(text.substring(0, size), startX, startY, textPaint);
			canvas.drawText(text.substring(size, size * 2), startX, startY + space, textPaint);
			canvas.drawText(text.substring(size * 2, size * 3), startX, startY + space * 2, textPaint);
			canvas.drawText(text.substring(size * 3, size * 4), startX, startY + space * 3, textPaint);
			canvas.drawText(text.substring(size * 4, length), startX, startY + space * 4, textPaint);
		}
	}

	/**
	 * 盖章折叠文字
	 */
	private void drawSealText(Canvas canvas, TextPaint textPaint, String FZJGMC, float firstX, float firstY)
	{
		// Sets the shared paint to the stamp colour at size 25, and these settings stay in effect
		// for the caller afterwards. The three rows are 41 pixels apart.
		textPaint.setColor(Color.parseColor("#e46e4f"));// 笔刷颜色
		textPaint.setTextSize(25);
		String text;
		// A name containing 南京 uses a fixed three-row stamp whose middle row comes from a string
		// resource.
		if (FZJGMC.contains("南京"))
		{
			String seal = getResources().getString(R.string.seal_nanjing_mid);
			canvas.drawText("江苏省南京", firstX, firstY, textPaint);
			canvas.drawText(seal, firstX, firstY + 41, textPaint);
			canvas.drawText("交通管理局", firstX, firstY + 82, textPaint);
		}
		else
		{
			if (FZJGMC.contains("连云港"))
			{
				text = "江苏省连云港公安局交通警察支队";
			}
			else
			{
				text = "江苏省" + FZJGMC + "交通警察支队";
			}
			// Splits the text at characters 5 and 10 into three rows, so it needs at least 10
			// characters. A four-character FZJGMC, for example, gives 3 + 4 + 6 = 13 characters,
			// drawn as 5, 5 and 3.
			canvas.drawText(text.substring(0, 5), firstX, firstY, textPaint);
			canvas.drawText(text.substring(5, 10), firstX, firstY + 41, textPaint);
			canvas.drawText(text.substring(10), firstX, firstY + 82, textPaint);
		}
	}

	/**
	 * 将pdf文件转bitmap
	 */
	private Bitmap pdfToBitmap(File file)
	{
		Bitmap bitmap = null;
		try
		{
			// PdfRenderer needs Lollipop, so older versions return null. Any exception is printed
			// and also yields null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
				PdfRenderer.Page page = renderer.openPage(0);
				// Converts page points to pixels by densityDpi / 72, with the integer division
				// done before the multiply. At 480 dpi the factor is 6, so a 612-point-wide page
				// becomes 3672 pixels. Other densities get the factor truncated to a whole number.
				int width = getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
				int height = getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// Only page 0 is rendered. The page is closed before the renderer because
				// PdfRenderer does not allow closing with a page still open.
				page.close();
				renderer.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 删除暂存文件temp.pdf
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes the PDF written by either success callback. The path is fixed, so every request
		// from this screen wrote to the same file.
		File file = new File(Entity.path + "temp.pdf");
		if (file.exists())
		{
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return carrying request code 11221 from the face check is handled.
		// Anything else leaves the screen as it is.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 11221)
			{
				// setdata holds either the literal "cancel", which closes the screen, or the image
				// data that is sent as imageData in a second request.
				String result = data.getStringExtra("setdata");
				if (result.equals("cancel"))
				{
					finish();
					return;
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("authCode", license.getAuthCode());
				jsonObject.put("imageData", result);
				// This callback repeats the one in onCreate. Another needFace starts a new face
				// check under the same code, so the cycle continues until success, cancel or
				// error.
				new UserService(context).getLicenseDetail(jsonObject.toString(), new MyStringCallback(context,"正在加载证件详情...")
				{
					@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
					@Override
					protected void onSuccess(String result)
					{
						String fileData = JSONObject.parseObject(result).getString("file_data");
						Base64Util.base64StringToPdfFile(fileData.substring(100), Entity.path + "temp.pdf");
						webView.loadUrl("file:///android_asset/index.html?" + Entity.path + "temp.pdf");
					}

					@Override
					protected void needFace()
					{
						Intent intent = new Intent(context, HtActivity.class);
						intent.putExtra("type", "HtType_credential_detail");
						context.startActivityForResult(intent, 11221);
					}

					@Override
					protected void dealWithError()
					{
						finish();
					}
				});
			}
		}
	}
}

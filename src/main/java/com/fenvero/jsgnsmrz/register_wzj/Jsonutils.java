/*
 * Turns the JSON text of an ID card read into a CardInfo, copying each field one-to-one when the
 * "Status" key equals "0". Each failure path (null or empty input, a non-"0" status, malformed
 * JSON) shows a short Toast with the reason and then throws a bare Exception. Callers therefore
 * learn the cause only from the on-screen message.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Jsonutils {
	/**
	 * Static, so it holds the result of the most recent parse across calls. On a non-"0" status it
	 * is left as an empty CardInfo, and on malformed JSON it is set to null.
	 */
	private static CardInfo cardInfo;

	public static CardInfo parse(Context context, String jsonStr)  throws Exception{
		
		if (null==jsonStr || jsonStr.length()<=0) {
			Toast.makeText(context, "没有拿到身份证信息！", Toast.LENGTH_SHORT).show();
			throw new Exception();
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			cardInfo = new CardInfo();
			String status = jsonObject.optString("Status");
			String Message= jsonObject.optString("Message");
			// optString returns an empty string for a missing key, so an absent "Status" fails
			// this check instead of throwing.
			if (status.equals("0")) {
				// Missing keys also become empty strings here, so callers must test fields such as
				// the name and ID number for emptiness.
				cardInfo.setAddress(jsonObject.optString("address"));
				cardInfo.setBirthday(jsonObject.optString("birthday"));
				cardInfo.setDNCode(jsonObject.optString("DNCode"));
				cardInfo.setFazhenjiguan(jsonObject.optString("fazhenjiguan"));
				cardInfo.setFingerPrint(jsonObject.optString("FingerPrint"));
				cardInfo.setIDCode(jsonObject.optString("IDCode"));
				cardInfo.setMessage(jsonObject.optString("Message"));
				cardInfo.setNATION(jsonObject.optString("NATION"));
				cardInfo.setNationName(jsonObject.optString("NationName"));
				cardInfo.setOtherInfo(jsonObject.optString("otherInfo"));
				cardInfo.setRegistChannel(jsonObject.optString("registChannel"));
				cardInfo.setRegistNumber(jsonObject.optString("registNumber"));
				cardInfo.setRegistPlace(jsonObject.optString("registPlace"));
				cardInfo.setSfzxp(jsonObject.optString("sfzxp"));
				cardInfo.setSfzzp(jsonObject.optString("sfzzp"));
				cardInfo.setStatus(jsonObject.optString("Status"));
				cardInfo.setTiaozhanzhi(jsonObject.optString("Tiaozhanzhi"));
				cardInfo.setUKeyCode(jsonObject.optString("UKeyCode"));
				cardInfo.setXingbie(jsonObject.optString("xingbie"));
				cardInfo.setXingbienm(jsonObject.optString("Xingbienm"));
				cardInfo.setXINGMING(jsonObject.optString("XINGMING"));
				cardInfo.setYouxiaoqi(jsonObject.optString("youxiaoqi"));
				cardInfo.setBirthdayYYYMMMDD(jsonObject.optString("BirthdayYYYMMMDD"));
			}else{
				Toast.makeText(context, "[身份证读卡-错误信息]："+Message, Toast.LENGTH_SHORT).show();
				throw new Exception();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cardInfo = null;
			Toast.makeText(context, "[身份证信息-解析异常]："+e.toString(), Toast.LENGTH_SHORT).show();
			throw new Exception();
		}
		return cardInfo;
	}
}

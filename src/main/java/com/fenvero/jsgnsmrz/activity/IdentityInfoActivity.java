/*
 * Shows a verification result passed in the "identity_info" extra. Name, ID number and phone come
 * from its "data" object, and the photo is a Base64 string decoded with
 * BaseActivity.base64ToBitmap.
 */
package com.fenvero.jsgnsmrz.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;

public class IdentityInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_info);

        mTitleName.setText("苏证通路面核验结果");
        TextView name = findViewById(R.id.tv_identity_info_activity_name);
        TextView idNum = findViewById(R.id.tv_identity_info_activity_idnum);
        TextView phone = findViewById(R.id.tv_identity_info_activity_phone);

        ImageView photo = findViewById(R.id.iv_identity_info_activity_photo);

        JSONObject json = JSON.parseObject(getIntent().getStringExtra("identity_info")).getJSONObject("data");
        name.setText(json.getString("card_name"));
        idNum.setText(json.getString("card_id"));
        phone.setText(json.getString("card_phone"));

        // photo_begin gives how many leading characters to drop, e.g. 10 keeps the text from index
        // 10 on; fastjson's getIntValue returns 0 when the key is missing, so then the whole
        // string is used.
        String photoStr = json.getString("photo").substring(json.getIntValue("photo_begin"));
        photoStr = photoStr.replace(" ", "+");//将photo中的空格替换回+

        Bitmap bitmap = base64ToBitmap(photoStr);
        // A null bitmap, which comes from bytes that are not an image, leaves the view unchanged.
        if(bitmap != null) {
            photo.setImageBitmap(bitmap);
        }


    }
}

/*
 * Shows a barcode passed in by Intent full-screen: "barcode_text" appears as text and
 * "barcode_image", a Base64 string, is decoded into the image view. The screen is set to full
 * brightness and marked FLAG_SECURE, which keeps its content out of screenshots. It extends plain
 * Activity, so BaseActivity's title bar, portrait lock and pattern lock do not apply here.
 */
package com.fenvero.jsgnsmrz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.register_wzj.Base64ToBitmap;
import com.fenvero.jsgnsmrz.utils.myUtils;

public class BarcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        myUtils.setWindowBrightness(this, 255);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String text = getIntent().getStringExtra("barcode_text");
        String image = getIntent().getStringExtra("barcode_image");
        TextView tvTxt = findViewById(R.id.tv_barcode_act);
        ImageView ivImage = findViewById(R.id.iv_barcode_act);
        tvTxt.setText(text);
        ivImage.setImageBitmap(Base64ToBitmap.base64ToBitmap(image));
    }

    /**
     * Public with a View parameter so a layout onClick attribute can bind to it; any tap closes
     * the screen.
     */
    public void onClick(View view) {
        finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every orientation request is ignored, so calls to setRequestedOrientation leave the
        // current orientation unchanged.
        return;
    }

}

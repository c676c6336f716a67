/*
 * Stand-in for zxing-library (com.uuzuche.lib_zxing, not served by any registry): the scan screen.
 * The camera is a device: the image it would see is the file named by the system property
 * "capture.image". The QR code in it is decoded with com.google.zxing core and the screen finishes
 * with RESULT_OK and the extras result_type 1 and result_string (the text), or result_type 2 when
 * there is no image or no code in it.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        int padding = (int) (16 * ZXingLibrary.density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText("将二维码放入框内，即可自动扫描");
        setContentView(view);

        String text = decode(System.getProperty("capture.image"));
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", text != null ? 1 : 2);
        bundle.putString("result_string", text != null ? text : "");
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private static String decode(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            // a few clean codes hide their finder patterns from the search; an image that is just
            // the code is then read as such, as a camera would on its next frame
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        }
        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

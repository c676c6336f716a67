/*
 * Connects the silent liveness SDK to the camera and the UI. onPostCreate initialises the SDK with
 * a license and model file. onInitialized sets mInputData, which lets onPreviewFrame pass each
 * camera frame to the SDK. Status updates are throttled into hint text. onError and onDetectOver
 * clear mInputData, fill the face and codeMsg fields and post message 0, 1 or 2 to a Handler. The
 * Handler passes those fields to doView, an empty hook for subclasses.
 */
package com.fenvero.jsgnsmrz.ht;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;

import com.fenvero.jsgnsmrz.R;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public class LivenessActivity extends AbstractSilentLivenessActivity {
  private int codeMsg;
  private String errorMag;
  private Bitmap face;
  /**
   * Public so a subclass or the retry path can pass the same listener to SilentLivenessApi.init
   * again.
   */
  public OnLivenessListener mLivenessListener = new OnLivenessListener() {
    private long mLastStatusUpdateTime;

    @Override
    public void onInitialized() {
      // Frames are dropped until this point, because onPreviewFrame checks mInputData first.
      mInputData = true;
    }

    @Override
    public void onStatusUpdate(int code, FaceOcclusion faceOcclusion, int distance) {
      // Updates less than 300 ms after the last one shown are dropped. The timestamp starts at 0,
      // so the first update always gets through.
      if ((SystemClock.elapsedRealtime() - mLastStatusUpdateTime) < 300) {
        return;
      }
      mNoteTextView.setText(R.string.ht_msg);
      // Order matters: a distance of -1 ("too close") is checked before codes 2 and 3. "Too far"
      // is shown only when the code is not 1, 2 or 3.
      if (code == 1) {
        mNoteTextView.setText(R.string.ht_msg);
      } else if (distance == -1) {
        mNoteTextView.setText(R.string.common_face_too_close);
      } else if (code == 2) {
        mNoteTextView.setText(R.string.ht_msg);
      } else if (code == 3) {
        // 拼接被遮挡的部位
        boolean comma = false;
        StringBuilder sb = new StringBuilder();
        // A part counts as covered only when its state is 2. Parts are joined with "、", so covered
        // eyes and mouth produce "eye、mouth" in the common_tracking_covered format.
        if (faceOcclusion.getBrowOcclusionState() == 2) {
          sb.append(getString(R.string.common_tracking_covered_brow));
          comma = true;
        }
        if (faceOcclusion.getEyeOcclusionState() == 2) {
          sb.append(comma ? "、" : "");
          sb.append(getString(R.string.common_tracking_covered_eye));
          comma = true;
        }
        if (faceOcclusion.getNoseOcclusionState() == 2) {
          sb.append(comma ? "、" : "");
          sb.append(getString(R.string.common_tracking_covered_nose));
          comma = true;
        }
        if (faceOcclusion.getMouthOcclusionState() == 2) {
          sb.append(comma ? "、" : "");
          sb.append(getString(R.string.common_tracking_covered_mouth));
        }
        mNoteTextView.setText(getString(R.string.common_tracking_covered, sb.toString()));
      } else if (distance == 1) {
        mNoteTextView.setText(R.string.common_face_too_far);
      } else {
        mNoteTextView.setText(R.string.common_detecting);
      }
      mLastStatusUpdateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onError(ResultCode code) {
      mInputData = false;
      // Stops frame input and keeps the converted code for the Handler, which reports it to doView
      // as what 1.
      codeMsg = ActivityUtils.convertResultCode(code);
      handler.sendEmptyMessage(1);
    }

    @Override
    public void onDetectOver(ResultCode code, byte[] logBytes, List<byte[]> images, Rect faceRect) {
      mInputData = false;
      if (images != null && !images.isEmpty()) {
        // The first image is written to FILE_IMAGE whatever the result code.
        Bitmap actualBitmap = BitmapFactory.decodeByteArray(images.get(0), 0, images.get(0).length);
        ImageUtil.saveBitmapToFile(actualBitmap, FILE_IMAGE);
      }

      switch (code) {
        case OK:
          if (images != null && !images.isEmpty() && faceRect != null) {
            Bitmap actualBitmap = BitmapFactory.decodeByteArray(images.get(0), 0, images.get(0).length);
            // 人脸区域向外扩展后裁剪，并限制在图片范围内
            Rect rect;
            // Widens the face box by 30 px on the left, right and bottom and 70 px on top, then
            // clamps it to the bitmap. Example: box (20,50,300,400) on a 480×640 image becomes
            // (-10,-20,330,430), is clamped to (0,0,330,430) and gives a 330×430 crop.
            rect = new Rect(faceRect.left - 30, faceRect.top - 70, faceRect.right + 30, faceRect.bottom + 30);
            int x = rect.left < 0 ? 0 : rect.left;
            int y = rect.top < 0 ? 0 : rect.top;
            int right = rect.right > actualBitmap.getWidth() ? actualBitmap.getWidth() : rect.right;
            int bottom = rect.bottom > actualBitmap.getHeight() ? actualBitmap.getHeight() : rect.bottom;
            int width = right - x;
            int height = bottom - y;
            face = Bitmap.createBitmap(actualBitmap, x, y, width, height);
            // Message 0 is sent only when an image and a face box are both present. An OK result
            // without them posts nothing.
            handler.sendEmptyMessage(0);
          }
          break;

        default:
          //重试
          codeMsg = ActivityUtils.convertResultCode(code);
          handler.sendEmptyMessage(2);
          break;
      }
    }
  };

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      super.handleMessage(msg);
      doView(face, msg.what, codeMsg);
    }
  };

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    startSilentInit();
  }

  public void startSilentInit() {
    // Both files must exist under FILES_PATH. Called on first start and again by the subclass's
    // retry button.
    SilentLivenessApi.init(this, FILES_PATH + "SenseID_Liveness.lic", FILES_PATH + "SenseID_Silent_Liveness.model", mLivenessListener);
    SilentLivenessApi.setFaceDistanceRate(0.4F, 0.8F);
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Keeps frames away from the SDK before initialisation finishes and after a result or error.
    if (!mInputData) {
      return;
    }
    int focusWidth = mSenseCameraPreview.getWidth();
    int focusHeight = mSenseCameraPreview.getHeight();
    ViewParent parent = mSenseCameraPreview.getParent();
    if (parent != null) {
      View view = (View) parent;
      focusWidth = view.getWidth();
      focusHeight = view.getHeight();
    }
    // The detection area is the middle two-thirds of the preview's parent, or of the preview if it
    // has no parent. For a 1080×1920 parent this is (180,320,900,1600), before conversion to
    // picture coordinates.
    Rect rect = new Rect(focusWidth / 6, focusHeight / 6, focusWidth / 6 * 5, focusHeight / 6 * 5);
    SilentLivenessApi.inputData(data, PixelFormat.NV21, mSenseCamera.getPreviewSize(),
        mSenseCameraPreview.convertViewRectToPicture(rect),
        true, mSenseCamera.getRotationDegrees());
  }

  /**
   * Hook for subclasses. what is 0 for a cropped face, 1 for an SDK error and 2 for a failed
   * detection; codeMsg holds the converted result code for 1 and 2.
   */
  public void doView(Bitmap face, int what, int codeMsg) {

  }
}

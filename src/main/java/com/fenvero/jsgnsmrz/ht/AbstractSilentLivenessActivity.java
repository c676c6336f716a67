/*
 * Runs the camera side of a silent liveness screen. onCreate builds the preview surface, onResume
 * opens the first front camera, and preview starts once the camera is open and the surface exists,
 * whichever of surfaceCreated or onResume comes second. Each NV21 frame goes to onPreviewFrame,
 * which subclasses implement, and subclasses gate SDK input with mInputData. onPause releases the
 * camera, so every resume reopens it. SenseCamera records the preview size and rotation, which
 * SenseCameraPreview uses to map view rectangles into upright frame coordinates.
 */
package com.fenvero.jsgnsmrz.ht;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.utils.myUtils;

/**
 * 静默活体检测页面的基类：打开前置摄像头预览，把每一帧交给 onPreviewFrame（由子类送入 SDK）。
 * 没有前置摄像头或打开失败时只显示提示，不会有帧。
 */
public abstract class AbstractSilentLivenessActivity extends BaseActivity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** SDK 授权和模型文件所在目录（以 "/" 结尾） */
    protected String FILES_PATH;
    /** 检测图片的保存路径 */
    protected String FILE_IMAGE;
    protected TextView mNoteTextView;
    /** 为 true 时才把帧送入 SDK（SDK 初始化成功后到检测结束前） */
    protected volatile boolean mInputData = false;
    /**
     * Created with the activity so the preview view and the lifecycle methods share one camera
     * holder.
     */
    protected SenseCamera mSenseCamera = new SenseCamera();
    protected SenseCameraPreview mSenseCameraPreview;
    /**
     * Lets onResume restart preview when the surface survived the pause and surfaceCreated will
     * not fire again.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apputils_activity_liveness);
        FILES_PATH = getFilesDir().getAbsolutePath() + "/";
        FILE_IMAGE = FILES_PATH + "silent_liveness/image.jpg";
        mNoteTextView = (TextView) findViewById(R.id.tv_liveness_note);
        mSenseCameraPreview = new SenseCameraPreview(this, mSenseCamera);
        mSenseCameraPreview.getHolder().addCallback(this);
        ((FrameLayout) findViewById(R.id.fl_liveness_preview)).addView(mSenseCameraPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // open returns false both when no front camera exists and when opening throws; the note is
        // then shown and no frames arrive.
        if (!mSenseCamera.open(rotation)) {
            mNoteTextView.setText(R.string.liveness_no_camera);
        } else if (surfaceReady) {
            mSenseCamera.startPreview(mSenseCameraPreview.getHolder(), this);
        }
    }

    @Override
    protected void onPause() {
        // Releasing before super.onPause clears the preview callback and frees the camera, so no
        // frames arrive while paused.
        mSenseCamera.release();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // If the camera is not open yet, startPreview returns at once and onResume starts the
        // preview later.
        mSenseCamera.startPreview(holder, this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview itself is stopped by release in onPause, not here.
        surfaceReady = false;
    }

    /**
     * 前置摄像头：NV21 预览帧，记录预览尺寸和帧需要旋转的角度
     */
    public static class SenseCamera {
        private Camera camera;
        private Size previewSize;
        private int rotationDegrees;

        public boolean open(int displayRotation) {
            // An already open camera, for example after a repeated onResume, counts as success and
            // keeps its current settings.
            if (camera != null) return true;
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    // Only front cameras qualify; the first one found is configured and the loop
                    // returns.
                    if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
                    camera = Camera.open(i);
                    int degrees = displayRotation == Surface.ROTATION_90 ? 90
                            : displayRotation == Surface.ROTATION_180 ? 180
                            : displayRotation == Surface.ROTATION_270 ? 270 : 0;
                    // Clockwise turn that makes a frame upright. For example, sensor orientation
                    // 270 with ROTATION_90 gives (270+90)%360 = 0.
                    rotationDegrees = (info.orientation + degrees) % 360;
                    // The display gets the opposite turn, so rotationDegrees 270 gives 90; the
                    // %360 keeps 0 as 0 instead of 360.
                    camera.setDisplayOrientation((360 - rotationDegrees) % 360);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                        // 640x480 is used only if the camera lists it; otherwise the camera's
                        // default size stays.
                        if (s.width == 640 && s.height == 480) parameters.setPreviewSize(640, 480);
                    }
                    camera.setParameters(parameters);
                    // Read back after setParameters so previewSize is the size actually applied.
                    Camera.Size s = camera.getParameters().getPreviewSize();
                    previewSize = new Size(s.width, s.height);
                    return true;
                }
            } catch (RuntimeException e) {
                myUtils.log("打开前置摄像头失败", e.toString());
                // Drops a camera that opened but failed to configure, so a later open starts from
                // scratch.
                release();
            }
            return false;
        }

        void startPreview(SurfaceHolder holder, Camera.PreviewCallback callback) {
            if (camera == null) return;
            try {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(callback);
                camera.startPreview();
            } catch (Exception e) {
                // Failures are only logged, and the screen stays without frames or a note.
                myUtils.log("摄像头预览失败", e.toString());
            }
        }

        public void release() {
            if (camera != null) {
                // The callback is cleared first so that no frame is delivered during or after
                // stopPreview.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                // Nulling lets open run again and makes a second release do nothing.
                camera = null;
            }
        }

        /** 预览帧尺寸（摄像头方向），从未打开过时为 null */
        public Size getPreviewSize() {
            return previewSize;
        }

        /** 帧顺时针旋转多少度后为正向 */
        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }

    /**
     * 摄像头预览视图
     */
    public static class SenseCameraPreview extends SurfaceView {
        private final SenseCamera camera;

        public SenseCameraPreview(Context context, SenseCamera camera) {
            super(context);
            this.camera = camera;
        }

        /**
         * 把视图坐标中的区域按比例换算到（转正后的）预览帧坐标中
         */
        public Rect convertViewRectToPicture(Rect viewRect) {
            Size size = camera.getPreviewSize();
            // Before the camera has ever opened, or before layout when the view size is zero, an
            // unchanged copy is returned.
            if (size == null || getWidth() == 0 || getHeight() == 0) {
                return new Rect(viewRect);
            }
            // At 90 or 270 degrees the upright frame swaps width and height, so the scales use the
            // swapped sides.
            boolean rotated = camera.getRotationDegrees() % 180 != 0;
            float sx = (float) (rotated ? size.getHeight() : size.getWidth()) / getWidth();
            float sy = (float) (rotated ? size.getWidth() : size.getHeight()) / getHeight();
            // Example: a 640x480 frame at 270 degrees is 480x640 upright. In a 1080x1440 view both
            // scales are 0.444, so (108,144,972,1296) maps to (48,64,432,576). The casts truncate.
            return new Rect((int) (viewRect.left * sx), (int) (viewRect.top * sy),
                    (int) (viewRect.right * sx), (int) (viewRect.bottom * sy));
        }
    }
}

/*
 * Shows a camera preview on this surface (the front camera when one is found) and can record it,
 * with sound, to an MP4 file. Surface creation opens the camera and surface destruction releases
 * everything. startRecording hands the unlocked camera to a new MediaRecorder; stopRecording, or a
 * failed start, releases the recorder and locks the camera back for preview. The camera and
 * recorder fields are the shared state, and each is set to null once released.
 */
package com.fenvero.gnsmrzsdk.camerasurfaceview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvero.gnsmrzsdk.util.Logger;

import java.io.File;

/**
 * 前置摄像头预览，startRecording 起用 MediaRecorder 录到 StoragePaths.ROOT + "/金陵网证/media/face.mp4"。
 * 打开摄像头或录像失败只记日志。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /** 是否正在录制 */
    public boolean recording;
    private Camera camera;
    private int cameraId;
    private MediaRecorder recorder;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the callback lets the surface lifecycle open and release the camera, so no
        // caller has to.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { openCamera(); }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { release(); }

    private void openCamera() {
        // startRecording calls this again, and the guard stops a second open of an already opened
        // camera.
        if (camera != null) return;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop keeps the last front-facing index. If no camera faces front, cameraId keeps
            // its old value, which starts at 0.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraId = i;
            }
            camera = Camera.open(cameraId);
            // Rotates the preview 90 degrees for a portrait screen. This affects only the display,
            // not the recorded frames.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Logger.logDebug("摄像头打开失败", e.toString());
            // Leaving camera null lets a later openCamera call try again and makes startRecording
            // skip setCamera.
            camera = null;
        }
    }

    public void startRecording() {
        // The flag is set before any step can fail and stays true after a failed start until
        // stopRecording clears it.
        recording = true;
        File file = new File(StoragePaths.ROOT + "/金陵网证/media/", "face.mp4");
        file.getParentFile().mkdirs();
        openCamera();
        try {
            recorder = new MediaRecorder();
            if (camera != null) {
                // The camera must be unlocked before MediaRecorder can use it; releaseRecorder
                // locks it again.
                camera.unlock();
                recorder.setCamera(camera);
            }
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then prepare, then start. A setter called out of order throws into the catch
            // below.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            // The 270-degree hint is stored in the MP4 so players rotate the front-camera video
            // upright.
            recorder.setOrientationHint(270);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.logDebug("录像失败", e.toString());
            // Releasing here also relocks the camera, so the preview keeps working after a failed
            // start.
            releaseRecorder();
        }
    }

    public void stopRecording() {
        recording = false;
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when too little was recorded, for example right
                // after start. It is caught so that the release below still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.logDebug("停止录像失败", e.toString());
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Locking hands the camera back from the recorder to this view.
                camera.lock();
            } catch (RuntimeException e) {
                Logger.logDebug("摄像头锁定失败", e.toString());
            }
        }
    }

    public void release() {
        // The recorder is stopped first so it lets go of the camera before the camera is released.
        stopRecording();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

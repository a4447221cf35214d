/*
 * Singleton that owns one Camera and one MediaRecorder for preview and recording. startPreview
 * opens the camera selected by cameraId only when none is open. startRecord reuses that open
 * camera, opening it first if needed, and release tears both down. switchCamera closes everything
 * before moving to the next camera id. Errors are logged rather than thrown, and isRecording is
 * cleared whenever the recorder is released.
 */
package com.jalvitro.parent.videoplayer.recorder;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.jalvitro.parent.util.LogUtil;

/**
 * 摄像头预览和录像（竖屏，640x480），全局唯一
 */
public class VideoRecorder {

	private static final VideoRecorder instance = new VideoRecorder();

	public boolean isRecording = false;

	private Camera camera;
	private MediaRecorder recorder;
	/** 摄像头编号，0 为后置 */
	private int cameraId = 0;

	private VideoRecorder() {
	}

	public static VideoRecorder getInstance() {
		return instance;
	}

	/** 打开当前摄像头（未打开时）并在 holder 上预览 */
	public void startPreview(Activity activity, SurfaceHolder holder) {
		try {
			if (camera == null) {
				camera = Camera.open(cameraId);
				// Rotates the preview by 90 degrees to suit the portrait screen.
				camera.setDisplayOrientation(90);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.log(getClass(), "打开摄像头-异常：" + e.getMessage());
		}
	}

	/** 用预览中的摄像头和麦克风录像到 path */
	public void startRecord(Activity activity, String path, SurfaceHolder holder) {
		if (camera == null) {
			startPreview(activity, holder);
		}
		try {
			// The camera must be unlocked before MediaRecorder.setCamera can use it. MediaRecorder
			// needs its sources, then the output format, then size and encoders, in this order.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 按摄像头的安装角度保存，竖屏播放时画面是正的
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			recorder.setOrientationHint(info.orientation);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			isRecording = true;
		} catch (Exception e) {
			LogUtil.log(getClass(), "开始录像-异常：" + e.getMessage());
			// Any failure during setup drops the half-built recorder and leaves isRecording false.
			releaseRecorder();
		}
	}

	public void stopRecord() {
		try {
			recorder.stop();
		} catch (Exception e) {
			LogUtil.log(getClass(), "停止录像-异常：" + e.getMessage());
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		isRecording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** 停止录像和预览，关闭摄像头 */
	public void release() {
		releaseRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 前后摄像头切换，只有一个摄像头时不变 */
	public void switchCamera(Activity activity, SurfaceHolder holder) {
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		release();
		// Cycles ids modulo the camera count: with two cameras, 0 becomes 1 and 1 becomes 0.
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		startPreview(activity, holder);
	}
}

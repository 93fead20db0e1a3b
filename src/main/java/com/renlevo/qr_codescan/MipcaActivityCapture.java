/*
 * Shows the camera preview on preview_view and runs a QR reader on each preview frame until one
 * decodes, then returns the text and finishes. The camera is opened in onResume and released in
 * onPause, while the surface arrives on its own through the holder callback. Both paths call
 * startPreview, which does nothing until the camera exists, and onResume calls it only once
 * hasSurface is set, so the preview starts in whichever order the two arrive.
 */
package com.renlevo.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import tv.raldalia.m.R;

/**
 * 二维码扫描：显示相机预览，从预览帧中识别二维码，识别结果以 "result" 返回
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tells onResume whether the surface already exists, since surfaceCreated will not fire again
	 * for a surface created before the camera was opened.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that onPreviewFrame is not called for a
			// camera that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is used as luminance: the source reads the first width*height bytes of
		// the buffer as the Y plane, with no crop and no mirroring (false).
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// The first successful decode ends the activity through handleDecode.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 本帧中没有二维码，等待下一帧
		}
	}

	/** 返回扫描结果 */
	private void handleDecode(String text) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}

/*
 * Runs a camera preview on a SurfaceView, captures JPEG photos, stores each on external storage as
 * a downscaled, rotated file, and returns all saved paths to the host activity. onActivityCreated
 * reads the path list from the intent, binds the buttons and registers SurfaceCallback, which
 * opens the camera when the surface exists and releases it when the surface goes. A shutter click
 * disables the button and calls takePicture. MyPictureCallback then puts the bytes in the static
 * data field and starts saveThread, which writes the file off the UI thread and posts 1 or 0 to
 * handler. The handler shows the thumbnail, appends url to the list and re-enables capture, and
 * the ok button sends the list back with result code 2.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.draroren.cxb.R;
import com.draroren.cxb.utils.ResetBitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 拍照并保存
 */
@SuppressLint("ValidFragment")
public class TakePhotoFragment extends BaseFragment {

	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed and onPause; null means
	 * no camera is held, which surfaceChanged and onResume check.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	private Camera.Parameters parameters = null;
	private ImageButton takePhoto = null;
	/**
	 * Holds the thumbnail reloaded after each save; it is written on the save thread, then shown
	 * by the handler and recycled in onDestroy.
	 */
	private Bitmap bitmap = null;
	Bundle bundle = null; // 声明一个Bundle对象,用来存储照片信息
	// 保存图片的字节数组
	public static byte[] data;

	private Intent intent;
	private DisplayMetrics dm;
	/**
	 * Path of the last saved file, set by savePicture on the save thread and appended to dataList
	 * by the handler on success only.
	 */
	private String url;
	/**
	 * Paths of photos saved so far, seeded from the intent extra so that earlier photos count
	 * toward the limit of four and are returned by the ok button.
	 */
	private ArrayList<String> dataList;

	private ImageButton close, ok;
	private ImageView imgPreview;

	private Activity activity;

	public TakePhotoFragment() {
	}

	/**
	 * Keeps the host activity used for the intent, window manager, toasts and the result.
	 */
	public TakePhotoFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.take_photo_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getValue must run first because setCameraParas sizes the surface from dm, and init must
		// come before setCameraParas because it binds surfaceView.
		getValue();
		init();
		setCameraParas();
	}

	private void getValue() {
		dm = new DisplayMetrics();
		intent = activity.getIntent();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// A missing extra yields an empty list, so the later size check and add work on a list.
		dataList = intent.getStringArrayListExtra("dataList");
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
	}

	private void init() {
		View view = getView();
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
		imgPreview = (ImageView) view.findViewById(R.id.preview_img);
		takePhoto = (ImageButton) view.findViewById(R.id.take_photo); 
		takePhoto.setOnClickListener(this);
		close = (ImageButton) view.findViewById(R.id.close);
		close.setOnClickListener(this);
		ok = (ImageButton) view.findViewById(R.id.ok);
		ok.setOnClickListener(this);
	}

	private void setCameraParas() {
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Requests a buffer the size of the full display, taken from dm in getValue.
		surfaceView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Runs after surfaceCreated, so camera is already open unless opening failed and the
			// activity is finishing; then there is nothing to set.
			if (camera == null) {
				return;
			}
			parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG); // 设置相片格式
			camera.setParameters(parameters);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Camera.open() with no id takes the first back-facing camera; any failure here,
				// including a null return or a busy camera, shows a toast and finishes the host
				// activity.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				// Turns the preview 90 degrees so a portrait screen shows the sensor image
				// upright.
				camera.setDisplayOrientation(90);
				camera.startPreview();
			} catch (Exception e) {
				showToast(activity, "无法启动相机");
				activity.finish();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Both the Bundle and the static field keep the JPEG bytes; saveThread reads the
			// static one.
			bundle = new Bundle();
			bundle.putByteArray("bytes", data);
			TakePhotoFragment.data = data;

			// The save runs on a background thread; the handler reports its outcome on the UI
			// thread.
			new Thread(saveThread).start();
		}
	}

	/**
	 * Created on the thread that builds the fragment, so its messages run there; 0 means the save
	 * threw, and 1 means it finished with the thumbnail in bitmap and the path in url.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showToast(activity, "照片保存失败");
				// The shutter and the preview come back as after a save, so the user can try again.
				takePhoto.setEnabled(true);
				camera.startPreview();
				break;
			case 1:
				showToast(activity, "保存成功");
				imgPreview.setImageBitmap(bitmap);
				dataList.add(url);
				// Asks the media scanner to scan the external storage root so the new file becomes
				// visible to other apps.
				activity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
				takePhoto.setEnabled(true);
				// takePicture stops the preview, so it is restarted here for the next shot.
				camera.startPreview();
				break;
			default:
				break;
			}
		}
	};

	Runnable saveThread = new Runnable() {
		public void run() {
			Message msg = handler.obtainMessage();

			try {
				// Saves from the static field filled by the last picture callback.
				savePicture(data);
				msg.what = 1;
				// On success the message is posted one second after the file is written; any
				// exception from savePicture skips straight to the failure message.
				Thread.sleep(1000);
				handler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	};

	public void savePicture(byte[] data) throws IOException {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Names the file to the second; on the success path the shutter stays disabled until at
		// least one second after the save, so consecutive shots get different names.
		String filename = format.format(date) + ".jpg";

		File fileFolder = new File(Environment.getExternalStorageDirectory()
				+ "/4sapp/");
		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			// mkdir makes only this last folder level; if the folder still does not exist, the
			// file write below throws and the save is reported as failed.
			fileFolder.mkdir();
		}

		// 先把bitmap的宽高设为0，然后取得图片的尺寸，之后按照计算好的尺寸真正取得bitmap对象。减小内存开销
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// The first decode only fills outWidth and outHeight. The sample size from ResetBitmap,
		// given 1024 and 1024*1024, then shrinks the real decode; for example, 4 turns a 4000x3000
		// JPEG into 1000x750.
		opts.inSampleSize = ResetBitmap.computeSampleSize(opts, 1024, 1024 * 1024);
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		File file = new File(fileFolder, filename); // 设置图片文件名
		saveBOSToSDCard(bitmap, file); // 保存
		// Set only after the write succeeded, so a failed save leaves url at the previous path.
		url = file.toString(); // 设置返回地址
	}

	// 转码并写入文件
	private void saveBOSToSDCard(Bitmap bitmap, File file) throws IOException {
		ResetBitmap resetBitmap = new ResetBitmap();
		// getRotation returns a Surface.ROTATION_* constant, and adding 90 gives the turn passed
		// to postRotate; for example, ROTATION_0 (value 0) turns the picture 90 degrees.
		int rotation = activity.getWindowManager()
				.getDefaultDisplay().getRotation();
		Log.i(TAG, "i------------->" + rotation);
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(rotation + 90);
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true); // 旋转相片
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// compress gives false, and throws nothing, where the stream failed (storage full).
			if (!rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				throw new IOException(file.toString());
			}
			bos.flush();
			bos.close();
			// A failed write throws on: the save fails, the handler reports it and keeps no path.
		} finally {
			// The rotated copy is recycled whether the write works or throws.
			rotaBitmap.recycle();
		}
		// Replaces the field with a reload of the saved file bounded by 200 and 200, the image the
		// handler shows in imgPreview; the larger decoded bitmap passed in is not kept.
		this.bitmap = resetBitmap.getBitmapFromFile(file.getAbsolutePath(), 200,
				200);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (camera != null) {
			// Released and nulled; onResume opens it again where the surface stayed.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pause that kept the surface (a dialog over the screen) gets no new surfaceCreated.
		Surface surface = surfaceView.getHolder().getSurface();
		if (camera == null && surface != null && surface.isValid()) {
			new SurfaceCallback().surfaceCreated(surfaceView.getHolder());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the camera and the last thumbnail.
		if (camera != null) {
			camera.release();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			// With four or more paths the shutter only shows a toast; otherwise it is disabled
			// until the handler re-enables it after the save.
			if (dataList != null && dataList.size() >= 4) {
				showToast(activity, "最多只能上传4张照片");
			} else {
				takePhoto.setEnabled(false);
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		case R.id.ok:
			Intent intent = new Intent(activity,
					ActiveFabuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", dataList);
			intent.putExtras(bundle);
			// Result code 2 carries the whole path list, earlier paths included, under the key
			// dataList.
			activity.setResult(2, intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}

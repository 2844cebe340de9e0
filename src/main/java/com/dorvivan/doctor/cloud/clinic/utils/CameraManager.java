/*
 * Runs a chain of external activities. showAvatarDialog starts the camera or the gallery, and
 * onActivityResult receives the answer, optionally starts a 300 by 300 crop, and finally hands one
 * Bitmap to the listener. The camera writes to a fixed file in the external cache directory, held
 * in mCameraFile between start and result; gallery and crop answers arrive in the result intent.
 * needCrop is read when the first result arrives, so it must be set before then.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Gets a picture from the camera or the gallery, optionally cropped to a square, and hands it to
 * the listener. When the listener is a Fragment, the pickers are started through that fragment so
 * that their results come back to it; its onActivityResult passes them on to onActivityResult here.
 */
public class CameraManager {

	public interface OnHeadImageManagerFinish {
		void onHeadImgFinish(Bitmap bitmap);
	}

	private static final String TAG = "CameraManager";

	/** Request codes of the camera, the gallery and the crop. */
	private static final int REQUEST_CAMERA = 201;
	private static final int REQUEST_GALLERY = 202;
	private static final int REQUEST_CROP = 203;

	private Activity mActivity;
	private Fragment mFragment;
	private OnHeadImageManagerFinish mListener;
	private boolean needCrop;
	/** Where the camera writes the photo. */
	private File mCameraFile;

	/** The activity itself is the listener. */
	public CameraManager(Activity activity) {
		// Throws ClassCastException if the activity does not implement OnHeadImageManagerFinish.
		this(activity, (OnHeadImageManagerFinish) activity);
	}

	public CameraManager(Activity activity, OnHeadImageManagerFinish listener) {
		mActivity = activity;
		mListener = listener;
		// Only a Fragment listener changes how pickers are started; with any other listener,
		// results go to the activity.
		if (listener instanceof Fragment) {
			mFragment = (Fragment) listener;
		}
	}

	public void setNeedCrop(boolean needCrop) {
		this.needCrop = needCrop;
	}

	/** 拍照 / 从相册选择 / 取消 */
	public void showAvatarDialog() {
		new AlertDialog.Builder(mActivity)
				.setItems(new String[] { "拍照", "从相册选择", "取消" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 2, the cancel item, only dismisses the dialog.
						dialog.dismiss();
						if (which == 0) {
							startCamera();
						} else if (which == 1) {
							startGallery();
						}
					}
				}).show();
	}

	private void startCamera() {
		// The same file name is used every time, so each capture overwrites the last.
		mCameraFile = new File(mActivity.getExternalCacheDir(), "camera_manager_photo.jpg");
		// A photo left from an earlier capture must not pass for the new one.
		mCameraFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo to the file and may return no data,
		// which is why the camera branch checks the file instead of the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		start(intent, REQUEST_CAMERA);
	}

	private void startGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, REQUEST_GALLERY);
	}

	/** A 300 x 300 square, returned as a bitmap in the "data" extra. */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// return-data asks for the bitmap inside the result intent, which the crop branch reads
		// back.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		start(intent, REQUEST_CROP);
	}

	private void start(Intent intent, int requestCode) {
		if (mFragment != null) {
			// Requests started through the fragment return to that fragment's onActivityResult,
			// which must forward them here.
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Takes any activity result; codes this manager did not start are ignored, and so is a
	 * cancelled picker (no photo written, no data).
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {
			// A missing or empty file means the capture was cancelled or failed, and nothing is
			// delivered.
			if (mCameraFile != null && mCameraFile.exists() && mCameraFile.length() > 0) {
				if (needCrop) {
					startCrop(Uri.fromFile(mCameraFile));
				} else {
					mListener.onHeadImgFinish(BitmapFactory.decodeFile(mCameraFile.getAbsolutePath()));
				}
			}
		} else if (requestCode == REQUEST_GALLERY) {
			if (data != null && data.getData() != null) {
				if (needCrop) {
					startCrop(data.getData());
				} else {
					// decodeUri returns null on any error, and that null is passed to the listener
					// as it is.
					mListener.onHeadImgFinish(decodeUri(data.getData()));
				}
			}
		} else if (requestCode == REQUEST_CROP) {
			if (data != null && data.getExtras() != null) {
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					mListener.onHeadImgFinish(bitmap);
				}
			}
		}
	}

	private Bitmap decodeUri(Uri uri) {
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "decode " + uri, e);
			return null;
		}
	}

	/** The picture as JPEG bytes. */
	public byte[] createImageData(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 means the least JPEG compression, so the array is as large as this format
		// makes it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}

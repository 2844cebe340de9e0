/*
 * Lets the user take a photo or pick one from the gallery, sends that image through the system
 * crop activity, and hands the cropped bitmap to the listener. The host activity must pass each of
 * its results to onActivityResult, which sorts them by request code. A camera or gallery result
 * starts the crop, and a crop result ends the chain. Only mCameraFile links startCamera to the
 * camera result that follows it.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gets a picture for a post from the camera or the gallery, always cropped to a square, and hands
 * it to the activity, which is the listener and passes its activity results on to
 * onActivityResult here.
 */
public class CameraManager2 {

	/**
	 * Called once for each finished crop, always with a non-null bitmap.
	 */
	public interface OnHeadImageManagerFinish {
		void onHeadImgFinish(Bitmap bitmap);
	}

	/** Request codes of the gallery, the camera and the crop (PublishActivityFragment uses them too). */
	public static int Intent_Flag_From_Gallery = 110;

	public static int Intent_Flag_From_Camera = 111;

	public static int Intent_Flag_From_Crop = 112;

	private Activity mActivity;
	private OnHeadImageManagerFinish mListener;
	/** Where the camera writes the photo. */
	private File mCameraFile;

	/** The activity itself is the listener. */
	public CameraManager2(Activity activity) {
		mActivity = activity;
		// The cast throws ClassCastException at construction if the activity does not implement
		// OnHeadImageManagerFinish.
		mListener = (OnHeadImageManagerFinish) activity;
	}

	/** 拍照 / 从相册选择 / 取消 */
	public void showAvatarDialog() {
		new AlertDialog.Builder(mActivity)
				.setItems(new String[] { "拍照", "从相册选择", "取消" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index in the items array, so index 2 ("取消") only dismisses
						// the dialog.
						if (which == 0) {
							startCamera();
						} else if (which == 1) {
							startGallery();
						}
					}
				}).show();
	}

	private void startCamera() {
		// The file name is fixed, so every capture reuses the same path in the external cache
		// directory.
		mCameraFile = new File(mActivity.getExternalCacheDir(), "camera_manager2_photo.jpg");
		// A photo left from an earlier capture must not pass for the new one.
		mCameraFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo into this file instead of returning
		// it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		mActivity.startActivityForResult(intent, Intent_Flag_From_Camera);
	}

	private void startGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, Intent_Flag_From_Gallery);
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
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		mActivity.startActivityForResult(intent, Intent_Flag_From_Crop);
	}

	/**
	 * Takes any activity result; codes this manager did not start are ignored, and so is a
	 * cancelled picker (no photo written, no data).
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (requestCode == Intent_Flag_From_Camera) {
			// The camera result is judged by the file alone, and it must exist and be non-empty,
			// which is why startCamera deletes it first.
			if (mCameraFile != null && mCameraFile.exists() && mCameraFile.length() > 0) {
				startCrop(Uri.fromFile(mCameraFile));
			}
		} else if (requestCode == Intent_Flag_From_Gallery) {
			// The gallery picker returns the chosen image's content Uri in getData().
			if (data != null && data.getData() != null) {
				startCrop(data.getData());
			}
		} else if (requestCode == Intent_Flag_From_Crop) {
			if (data != null && data.getExtras() != null) {
				// A missing key gives null, so the listener is only ever called with a real
				// bitmap.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					mListener.onHeadImgFinish(bitmap);
				}
			}
		}
	}
}

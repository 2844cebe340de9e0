package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.io.FileNotFoundException;

/**
 * 扫一扫：向相机（或相册）要一张图片，识别其中的二维码，显示内容；内容是 http(s) 链接时
 * 用浏览器打开。
 */
@ContentView(R.layout.activity_scan_qrcode)
public class ScanQRCodeActivity extends BaseActivity {
	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	@ViewInject(R.id.tv_scan_result)
	private TextView tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("扫一扫");
	}

	@OnClick(R.id.btn_scan_camera)
	private void takePicture(View view) {
		// No output file is given, so the camera returns only a small thumbnail in the "data"
		// extra, which is what onActivityResult reads.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				REQUEST_CAMERA);
	}

	@OnClick(R.id.btn_scan_gallery)
	private void pickPicture(View view) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a result without an intent, ends here with no message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			bitmap = (Bitmap) data.getParcelableExtra("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Covers a missing thumbnail, a gallery result without a uri, an unopenable stream and an
		// undecodable image.
		if (bitmap == null) {
			ToastUtil.showToast("没有取到图片");
			return;
		}
		String text = decode(bitmap);
		if (text == null) {
			tvResult.setText("未识别到二维码");
			return;
		}
		tvResult.setText(text);
		// Only web links are opened; any other text stays on screen only.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		}
	}

	/**
	 * 识别图片中的二维码，识别不出时返回 null。
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels come out as ARGB ints, row-major with a stride equal to width, which is the
		// layout RGBLuminanceSource takes.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			// ReaderException covers the not-found, checksum and format failures, and all of them
			// give null.
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (ReaderException e) {
			e.printStackTrace();
			return null;
		}
	}
}

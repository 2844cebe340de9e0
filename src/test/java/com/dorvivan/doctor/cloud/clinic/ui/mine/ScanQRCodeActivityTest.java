/*
 * Exercises the scan screen reached from the personal tab by feeding it pictures as if they came
 * from the camera and from the gallery. Each test checks the action of the intent the screen
 * starts, answers it through Robolectric's receiveResult, then reads the result text and looks
 * among started activities for a VIEW intent. A camera photo holding a QR code of a profile link
 * is shown as that link and opened, while a blank gallery picture gives a not-recognised message
 * and opens nothing.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {
	private static ScanQRCodeActivity scan() {
		PersonalFragment mine = Mine.tab("13800000001", "123456");
		mine.getView().findViewById(R.id.tv_action_bar_scan).performClick();
		return Screens.next(Mine.main(mine), ScanQRCodeActivity.class);
	}

	private static String result(Activity scan) {
		return ((TextView) scan.findViewById(R.id.tv_scan_result)).getText().toString();
	}

	/** The link the screen opened in a browser, if any. */
	private static Uri opened(Activity scan) {
		// Drains the started-activity queue, skipping other intents, and returns the data of the
		// first VIEW intent; each call consumes what it reads, so a later call only sees later
		// starts.
		for (Intent i; (i = shadowOf(scan).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				return i.getData();
			}
		}
		return null;
	}

	@Test
	public void aQrCodeFromTheCameraIsShownAndItsLinkOpened() throws Exception {
		ScanQRCodeActivity scan = scan();
		scan.findViewById(R.id.btn_scan_camera).performClick();
		IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String link = Contants.BASE_PROFILE + "4";
		// The 160×160 matrix is drawn one pixel per cell into a bitmap of the same size, black for
		// set bits, and is handed back in the "data" extra of the camera result.
		BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 160, 160);
		Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		assertEquals(link, result(scan));
		assertEquals(Uri.parse(link), opened(scan));
	}

	@Test
	public void aPictureWithoutAQrCodeFromTheGalleryIsSaidSo() {
		ScanQRCodeActivity scan = scan();
		scan.findViewById(R.id.btn_scan_gallery).performClick();
		IntentForResult gallery = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		blank.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/120");
		// The content resolver must be able to serve the picked URI for the screen to read the
		// picture; the PNG is an all-white 120×120 image with no code in it.
		shadowOf(scan.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals("未识别到二维码", result(scan));
		assertNull(opened(scan));
	}
}

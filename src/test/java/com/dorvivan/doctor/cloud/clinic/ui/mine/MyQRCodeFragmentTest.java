/*
 * Checks that the add-patient action on the patient tab shows doctor 1's QR card and that the code
 * links to the doctor's public profile page. The test waits until the container fragment is
 * MyQRCodeFragment with its clinic line on screen, then checks the card's name and title. It
 * decodes the ImageView's bitmap with ZXing, compares the text with BASE_PROFILE plus id 1, and
 * fetches that URL to check that the served page names the doctor, title, hospital and department.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientFragmentTest;
import com.dorvivan.yiyuntong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyQRCodeFragmentTest {
	@Test
	public void addPatientShowsMyQrCodeWhoseLinkIsMySignUpPage() throws Exception {
		View tab = PatientFragmentTest.patients("13800000001");
		MainActivity main = (MainActivity) tab.getContext();
		tab.findViewById(R.id.tvActionBarRight).performClick();
		// The fragment is swapped in after the click; waiting for the clinic line to be shown
		// means the card has been filled before its texts are read.
		Screens.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
			return f instanceof MyQRCodeFragment && f.getView() != null
					&& f.getView().findViewById(R.id.tv_my_qrcode_clinic).isShown();
		});
		View qr = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertTrue(Screens.texts(qr).contains("我的二维码\n张明\n主任医师\n"));

		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_my_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// A stride equal to the width packs the rows end to end, which is the layout
		// RGBLuminanceSource expects.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(Contants.BASE_PROFILE + "1", link);

		try (InputStream in = new URL(link).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("张明 主任医师") && page.contains("北京协和医院 心内科"));
		}
	}
}

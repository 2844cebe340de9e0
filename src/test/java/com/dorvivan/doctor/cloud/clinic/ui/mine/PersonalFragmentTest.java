/*
 * Checks doctor 1's personal tab and the pages it opens. The tab's summary must show name, title,
 * rank, hospital and department and load an avatar. The info page must list every profile field
 * and load all five images, and it must open again from the action bar after going back. The QR
 * card must show name and title, and its code must decode to BASE_PROFILE plus id 1.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
	@Test
	public void theTabSummarisesMyProfileAndMyInfoShowsItAll() {
		PersonalFragment mine = Mine.tab("13800000001", "123456");
		String summary = Screens.texts(mine.getView());
		for (String s : new String[] { "张明", "主任医师", "教授", "北京协和医院", "心内科" }) {
			assertTrue(s, summary.contains(s));
		}
		// Pictures load after the view is shown, so the test waits for a drawable instead of
		// asserting at once.
		Screens.waitFor(() -> Mine.picture(mine, R.id.avatar) != null);

		MyInfoFragment info = Mine.open(mine, R.id.ll_personal_info_layout, MyInfoFragment.class);
		String all = Screens.texts(info.getView());
		for (String s : new String[] { "张明", "13800000001", "zhangming@clinic.example", "北京协和医院", "心内科",
				"010-65290001", "主任医师  教授", "心血管内科", "擅长高血压、冠心病的诊治", "220101001", "110101001" }) {
			assertTrue(s, all.contains(s));
		}
		assertEquals("1", Mine.text(info, R.id.tvID));
		for (int id : new int[] { R.id.avatar, R.id.ivDocImage, R.id.ivPosImage, R.id.ivCertiZ, R.id.ivCertiF }) {
			Screens.waitFor(() -> Mine.picture(info, id) != null);
		}

		// Back must close the info page so that nothing is on top; only then is the second open,
		// from the action-bar entry, a real check.
		Mine.main(mine).onBackPressed();
		Screens.waitFor(() -> Mine.top(Mine.main(mine)) == null);
		Mine.open(mine, R.id.tv_action_bar_information, MyInfoFragment.class);
	}

	@Test
	public void myQrCardHoldsMyRegistrationLinkWithNameAndTitle() throws Exception {
		PersonalFragment mine = Mine.tab("13800000001", "123456");
		MyQRCodeFragment card = Mine.open(mine, R.id.tv_action_bar_qrcode, MyQRCodeFragment.class);
		String texts = Screens.texts(card.getView());
		assertTrue(texts, texts.contains("张明") && texts.contains("主任医师"));

		Bitmap qr = ((BitmapDrawable) Mine.picture(card, R.id.iv_my_qrcode)).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Copies the pixels row by row, with the stride equal to the width, into one array for
		// ZXing to decode.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(Contants.BASE_PROFILE + "1", link);
	}
}

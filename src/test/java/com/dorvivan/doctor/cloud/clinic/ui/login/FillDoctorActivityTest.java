/*
 * Tests for the qualification profile form. A newly registered doctor submits every field, and
 * each value, phone number and uploaded picture is then checked in the stored row. Two photos
 * taken one after the other must fill their own slots. A second hospital search must not change
 * the row picked earlier. An empty form is refused on the screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FillDoctorActivityTest {
	@Test
	public void aNewDoctorFillsTheProfileAndWaitsForTheAudit() throws Exception {
		DataAuditActivity audit = AccountSteps.fill(AccountSteps.register("17700000051", "abc123"), "吴医生");
		assertTrue(Screens.texts(audit.findViewById(R.id.tv_content)).contains("审核中"));
		Map<String, Object> d = Backend.first("doctor", "mobile", "17700000051");
		// The expected values follow from fill's choices: the first hospital for the search, the
		// first department and section, the first clinical and teaching titles. The three phone
		// parts are stored joined with dashes.
		String[][] fields = { { "doctor_name", "吴医生" }, { "check_flag", "0" }, { "hos_name", "北京协和医院" },
				{ "dep_name", "心内科" }, { "clinic_name", "主任医师" }, { "level_name", "教授" }, { "dep_tel", "010—65290000—8" },
				{ "certification_number", "220109001" }, { "license_number", "110109001" }, { "id_card", "110101198001010099" } };
		for (String[] f : fields) {
			assertEquals(f[0], f[1], d.get(f[0]));
		}
		for (String img : new String[] { "certification_img", "license_img", "card_front_img", "card_back_img", "img" }) {
			// Each image column must name a key in Backend.images, so all five uploads were stored
			// under the names the row gives.
			assertTrue(img, Backend.images.containsKey(String.valueOf(d.get(img))));
		}
		// Logging in again after submitting leads to the audit screen, not back to the form.
		Screens.next(LoginActivityTest.tap("17700000051", "abc123"), DataAuditActivity.class);
	}

	@Test
	public void twoPhotosTakenInTurnFillTheirOwnSlots() throws Exception {
		FillDoctorActivity fill = AccountSteps.register("17700000052", "abc123");
		// The first photo comes from the gallery and the second from the camera, with no wait
		// between them; each preview must still end up shown in its own slot.
		AccountSteps.photo(fill, R.id.camera_doc_cetificate, false);
		AccountSteps.photo(fill, R.id.camera_zhiye_cetificate, true);
		ImageView certification = (ImageView) fill.findViewById(R.id.ivCertification);
		ImageView license = (ImageView) fill.findViewById(R.id.ivLicense);
		Screens.waitFor(() -> certification.isShown() && certification.getDrawable() != null && license.isShown()
				&& license.getDrawable() != null);
	}

	@Test
	public void aNewHospitalSearchSelectsNoneOfItsRows() {
		// This account has no profile, so logging in opens the form.
		FillDoctorActivity fill = Screens.next(LoginActivityTest.tap("13800000007", "123456"), FillDoctorActivity.class);
		SelectHospitalActivity h = AccountSteps.open(fill, R.id.hospital_name, SelectHospitalActivity.class);
		Screens.type(h, R.id.clt_hos, "北京");
		AccountSteps.pick(h, R.id.lv_hospital, 0);
		// After a row was picked for the first search, a second search lists a single row; saving
		// then keeps the first choice, so no row of the new search counts as picked.
		Screens.type(h, R.id.clt_hos, "上海");
		ListView list = (ListView) h.findViewById(R.id.lv_hospital);
		Screens.waitFor(() -> list.getCount() == 1);
		AccountSteps.later(50);
		assertTrue(Screens.texts(list).contains("上海瑞金医院"));
		AccountSteps.save(fill, h, false);
		assertEquals("北京协和医院", ((TextView) fill.findViewById(R.id.hospital_name)).getText().toString());
	}

	@Test
	public void anEmptyFormIsRefusedOnTheScreen() {
		FillDoctorActivity fill = Screens.next(LoginActivityTest.tap("13800000007", "123456"), FillDoctorActivity.class);
		Screens.type(fill, R.id.info_card_id, "110101198001010099");
		View clear = fill.findViewById(R.id.ibinfo_card_id);
		// The clear button shows while the field has text, and clearing it empties the field and
		// hides the button again.
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals("", ((TextView) fill.findViewById(R.id.info_card_id)).getText().toString());
		assertFalse(clear.isShown());
		fill.findViewById(R.id.submit).performClick();
		AccountSteps.toast(fill.getString(R.string.input_your_realname));
		// With no real name typed, submitting gives the real-name prompt and the stored
		// doctor_name stays null.
		assertNull(Backend.first("doctor", "mobile", "13800000007").get("doctor_name"));
	}
}

/*
 * Steps on the account screens shared by part A's tests: open a screen by clicking a view, type,
 * pick list rows, hand results back and supply photos. codeTyped goes from the launcher to a
 * register or reset form holding the SMS code. register builds on it to reach the profile form,
 * and fill works through that form one picker at a time until the audit screen. Results of child
 * screens are handed back explicitly: save passes the picker's result to its opener with
 * receiveResult. photo answers first the source picker and then the crop request, in that order.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.ui.mine.Mine;
import com.dorvivan.yiyuntong.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.Backend;

/** Steps of the account screens that part A's tests share. */
class AccountSteps {
	static void toast(String text) {
		// Only the latest toast is compared, so a toast that was replaced by a newer one before
		// the wait ends won't match.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the main looper's clock run on, for the screens' timers and for list redraws. */
	static void later(long ms) {
		// idleFor moves the main looper's clock on by ms and runs whatever falls due in that time;
		// register waits 1000 ms after the success toast before taking the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// Clicks view id on from and returns the activity of type that the click started.
		from.findViewById(id).performClick();
		return Screens.next(from, type);
	}

	/** Taps the picker's save item (left or right in the bar) and hands its result back to the opener. */
	static void save(Activity from, BaseActivity picker, boolean left) {
		(left ? picker.tvActionBarLeft : picker.tvActionBarRight).performClick();
		// The picker must finish on the save tap; its result code and intent then go to the opener
		// with receiveResult, keyed by the picker's own intent.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** From the start, opens register (or forgot password), asks for the SMS code and types it and the password. */
	static RegistActivity codeTyped(String mobile, String password, boolean reset) {
		// reset chooses the forgot-password link instead of the register link; both open
		// RegistActivity.
		RegistActivity regist = open(Screens.start(), reset ? R.id.tvForgetPassword : R.id.tvRegister, RegistActivity.class);
		Screens.type(regist, R.id.cet_phone_num, mobile);
		Button code = (Button) regist.findViewById(R.id.btn_get_phone_verify_code);
		code.performClick();
		// The code button goes disabled when a code is sent, and from then on Backend.smsCodes
		// holds the code for that number.
		Screens.waitFor(() -> !code.isEnabled());
		Screens.type(regist, R.id.cet_verify_code, Backend.smsCodes.get(mobile));
		Screens.type(regist, R.id.cet_password, password);
		return regist;
	}

	/** Registers a new doctor from the start; returns the profile form that follows. */
	static FillDoctorActivity register(String mobile, String password) {
		RegistActivity regist = codeTyped(mobile, password, false);
		regist.findViewById(R.id.btn_next).performClick();
		toast(regist.getString(R.string.register_success));
		later(1000);
		return Screens.next(regist, FillDoctorActivity.class);
	}

	static void pick(Activity picker, int list, int position) {
		AdapterView<?> v = (AdapterView<?>) picker.findViewById(list);
		// The adapter must hold more than position items before the click; the 50 ms idles before
		// and after let the list lay out and let the click's handling run.
		Screens.waitFor(() -> v.getCount() > position);
		later(50);
		v.performItemClick(null, position, 0);
		later(50);
	}

	/** A photo for a slot, from the camera or the gallery, cropped, as those apps hand it back; waits for its preview. */
	static void photo(FillDoctorActivity fill, int slot, int preview, boolean camera) throws IOException {
		ImageView view = (ImageView) fill.findViewById(preview);
		// The old drawable is kept so that the wait passes only once a different one replaces it.
		Drawable before = view.getDrawable();
		photo(fill, slot, camera);
		Screens.waitFor(() -> view.getDrawable() != null && view.getDrawable() != before);
	}

	/** A photo for a slot, as above, without waiting: its upload goes on in the background. */
	static void photo(FillDoctorActivity fill, int slot, boolean camera) throws IOException {
		// Installed before the slot is clicked, so the camera branch has Mine.MediaStore.file to
		// write the picture to.
		Mine.MediaStore.install();
		fill.findViewById(slot).performClick();
		// In the source dialog, item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Intent picker = shadowOf(fill).getNextStartedActivity();
		Intent picked = null;
		// The camera hands back no data intent, so its picture is the JPEG written to the file;
		// the gallery hands back a content URI.
		if (camera) {
			try (FileOutputStream out = new FileOutputStream(Mine.MediaStore.file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} else {
			picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		}
		// Answering the source picker must start a crop request with the standard crop action;
		// answering that with the bitmap in the "data" extra fills the slot.
		shadowOf(fill).receiveResult(picker, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(fill).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(fill).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** Fills the whole qualification profile as a user would and submits it; returns the audit screen that follows. */
	static DataAuditActivity fill(FillDoctorActivity fill, String name) throws IOException {
		NameUpdataActivity n = open(fill, R.id.input_real_name, NameUpdataActivity.class);
		Screens.type(n, R.id.et_name, name);
		save(fill, n, false);
		SelectHospitalActivity h = open(fill, R.id.hospital_name, SelectHospitalActivity.class);
		Screens.type(h, R.id.clt_hos, "协和");
		pick(h, R.id.lv_hospital, 0);
		save(fill, h, false);
		SelectKeshiActivity k = open(fill, R.id.keshi_name, SelectKeshiActivity.class);
		pick(k, R.id.lv_ke, 0);
		pick(k, R.id.lv_shi, 0);
		save(fill, k, false);
		SelectPositionActivity p = open(fill, R.id.postion_name, SelectPositionActivity.class);
		pick(p, R.id.gv_linchuang, 0);
		pick(p, R.id.gv_teach, 0);
		save(fill, p, false);
		PersonalInfoEditActivity tel = open(fill, R.id.info_phone, PersonalInfoEditActivity.class);
		Screens.type(tel, R.id.etAreaNum, "010");
		Screens.type(tel, R.id.etZuojiNum, "65290000");
		Screens.type(tel, R.id.etFenjiNum, "8");
		// The phone editor saves with the left bar item; every other picker here saves with the
		// right one.
		save(fill, tel, true);
		Screens.type(fill, R.id.info_ceticify_num, "220109001");
		Screens.type(fill, R.id.info_zhiye_num, "110109001");
		Screens.type(fill, R.id.info_card_id, "110101198001010099");
		photo(fill, R.id.camera_doc_cetificate, R.id.ivCertification, true);
		photo(fill, R.id.camera_zhiye_cetificate, R.id.ivLicense, false);
		photo(fill, R.id.camera_IDcard_front, R.id.ivIDcard, false);
		photo(fill, R.id.camera_IDcard_back, R.id.ivIDcard_back, false);
		photo(fill, R.id.info_avatar, R.id.avatar, false);
		fill.findViewById(R.id.submit).performClick();
		// Submitting ends in a dialog with a confirm button; the wait passes only once that dialog
		// is the latest, and confirming it leads to DataAuditActivity.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.btnDialogConfirm).performClick();
		return Screens.next(fill, DataAuditActivity.class);
	}
}

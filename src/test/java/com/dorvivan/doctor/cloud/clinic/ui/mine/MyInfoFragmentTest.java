/*
 * Tests My Info for doctor 131 through the screens: changing the avatar from the camera or the
 * gallery, editing text fields through PersonalInfoEditFragment, and picking the hospital,
 * department and titles in separate activities. Each change is checked both on screen and in the
 * Backend row, and refusals leave the row as it was. Two tests replace a command in
 * Backend.commands and restore it in a finally block, so later tests see the original handler.
 * Photos are solid JPEGs, and their widths (37, 41) tell which picture the avatar shows.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectHospitalActivity;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectKeshiActivity;
import com.dorvivan.doctor.cloud.clinic.ui.login.SelectPositionActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** My Info of doctor 131 (刘洋), whom only these tests change. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {
	private static MyInfoFragment myInfo(PersonalFragment mine) {
		MyInfoFragment info = Mine.open(mine, R.id.ll_personal_info_layout, MyInfoFragment.class);
		// My Info counts as ready once the avatar has a drawable, that is, once its picture is
		// loaded.
		Screens.waitFor(() -> Mine.picture(info, R.id.avatar) != null);
		return info;
	}

	private static int width(Drawable d) {
		// Anything that is not a bitmap gives -1, which matches no photo width, so the waits on
		// width keep polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Taps the avatar and the dialog's item: 0 camera, 1 gallery; returns the picker it starts. */
	private static IntentForResult pick(MyInfoFragment info, int item) {
		info.getView().findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The picker is read from the activity's started-for-result queue, so the intent can be
		// answered with receiveResult.
		return shadowOf(info.getActivity()).getNextStartedActivityForResult();
	}

	private static void photo(File file, int width) throws Exception {
		// Only the width varies; 23 pixels of height is common to all photos, so the width alone
		// identifies the picture.
		Bitmap b = Bitmap.createBitmap(width, 23, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void aPhotoFromTheCameraBecomesMyAvatar() throws Exception {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		MyInfoFragment info = myInfo(mine);
		// Installed after My Info opens and before the camera is picked, so the capture request
		// finds the provider and records the file.
		Mine.MediaStore.install();
		IntentForResult camera = pick(info, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written at the path the provider recorded, and only then is the result
		// delivered, so the screen reads a finished file.
		photo(Mine.MediaStore.file, 37);
		shadowOf(info.getActivity()).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Screens.waitFor(() -> width(Mine.picture(info, R.id.avatar)) == 37);
		// The stored img value changes to one starting with "up".
		assertTrue(String.valueOf(Mine.doctor("131").get("img")).startsWith("up"));
		// The tab behind My Info also shows the new avatar, not only My Info itself.
		Screens.waitFor(() -> width(Mine.picture(mine, R.id.avatar)) == 37);
	}

	@Test
	public void aPictureFromTheGalleryBecomesMyAvatar() throws Exception {
		MyInfoFragment info = myInfo(Mine.tab("13800000131", "123456"));
		// Backend.newId makes the address differ from any saved before, so the check below proves
		// this visit's save.
		String email = "ly" + Backend.newId() + "@clinic.example";
		edit(info, R.id.tvEmail, R.id.tvEmail, email);
		// Moves looper time past the delayed tasks that follow a save, before the avatar is
		// picked.
		Mine.pass(2100);
		Object before = Mine.doctor("131").get("img");
		IntentForResult gallery = pick(info, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File file = File.createTempFile("gallery", ".jpg");
		photo(file, 41);
		Uri picked = Uri.parse("content://media/external/images/media/41");
		// The resolver serves the temp file for the picked uri, so the app reads the 41-pixel
		// photo from it.
		shadowOf(info.getActivity().getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(info.getActivity()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Screens.waitFor(() -> width(Mine.picture(info, R.id.avatar)) == 41);
		assertNotEquals(before, Mine.doctor("131").get("img"));
		// The new avatar leaves the email saved earlier in this visit as it is.
		Mine.settle();
		assertEquals(email, Mine.doctor("131").get("email"));
	}

	@Test
	public void openingMyInfoSendsNoAvatarChange() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		AtomicInteger sent = new AtomicInteger();
		Backend.Command avatar = Backend.commands.get("0109");
		// The wrapper counts each call and then hands it on, so the command still behaves as
		// before while the test counts.
		Backend.commands.put("0109", p -> {
			sent.incrementAndGet();
			return avatar.run(p);
		});
		try {
			myInfo(mine);
			Mine.settle();
		} finally {
			Backend.commands.put("0109", avatar);
		}
		// No call may have reached the avatar command just from opening My Info and waiting.
		assertEquals(0, sent.get());
	}

	/** Types the value into the editor the field opens and saves it; My Info shows it at once. */
	private static void edit(MyInfoFragment info, int field, int shown, String value) {
		PersonalInfoEditFragment editor = Mine.open(info, field, PersonalInfoEditFragment.class);
		((EditText) editor.getView().findViewById(R.id.etContent)).setText(value);
		editor.tvActionBarRight.performClick();
		// The wait is on My Info's field, not on the editor, so it ends when the new value shows
		// even if the editor is still on top.
		Screens.waitFor(() -> value.equals(Mine.text(info, shown)));
	}

	@Test
	public void editsExpertiseDescriptionEmailAndPhone() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		MainActivity main = Mine.main(mine);
		MyInfoFragment info = myInfo(mine);
		edit(info, R.id.tvDisease, R.id.tvDisease, "腹腔镜胆囊切除");
		// Closes the editor that the first edit left on top.
		main.onBackPressed();
		edit(info, R.id.tvcomit, R.id.tvExpertDesc, "从事普外科临床工作十年");
		Mine.pass(2100);
		// After 2100 ms of looper time, the editor has closed by itself and My Info is on top
		// again.
		assertSame(info, Mine.top(main));
		edit(info, R.id.tvEmail, R.id.tvEmail, "liuyang@clinic.example");
		Mine.pass(2100);
		edit(info, R.id.tvDepMobile, R.id.tvDepMobile, "020-87330999");
		// The answer to the last edit reloads the tab's profile (0225), which My Info opens with again.
		Screens.waitFor(() -> "020-87330999".equals(((DoctorModel) ReflectionHelpers.getField(mine, "mDoctorModel")).dep_tel));
		Mine.pass(2100);

		Map<String, Object> d = Mine.doctor("131");
		assertEquals("腹腔镜胆囊切除 从事普外科临床工作十年 liuyang@clinic.example 020-87330999",
				d.get("expertin") + " " + d.get("info") + " " + d.get("email") + " " + d.get("dep_tel"));
		main.onBackPressed();
		String again = Screens.texts(myInfo(mine).getView());
		assertTrue(again, again.contains("腹腔镜胆囊切除") && again.contains("从事普外科临床工作十年")
				&& again.contains("liuyang@clinic.example") && again.contains("020-87330999"));
	}

	private static void choose(Activity picker, int list, int row) {
		AbsListView view = (AbsListView) picker.findViewById(list);
		Screens.waitFor(() -> view.getAdapter().getCount() > row);
		// The click goes by position with no row view, so the list's item click handler runs for
		// that row.
		view.performItemClick(null, row, 0);
		// Lets 100 ms of looper time run the picker's reaction to the click.
		Mine.pass(100);
	}

	private static void save(BaseActivity picker) {
		picker.tvActionBarRight.performClick();
		// A saved picker finishes itself, so isFinishing marks the save as done.
		Screens.waitFor(() -> picker.isFinishing());
	}

	@Test
	public void picksHospitalDepartmentAndTitles() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		MainActivity main = Mine.main(mine);
		MyInfoFragment info = myInfo(mine);

		info.getView().findViewById(R.id.tvHospital).performClick();
		SelectHospitalActivity hospital = Screens.next(main, SelectHospitalActivity.class);
		// Searching "瑞金" narrows the list, and the first result is chosen.
		Screens.type(hospital, R.id.clt_hos, "瑞金");
		choose(hospital, R.id.lv_hospital, 0);
		save(hospital);
		assertEquals("上海瑞金医院", Mine.text(info, R.id.tvHospital));

		info.getView().findViewById(R.id.tvDepart).performClick();
		SelectKeshiActivity department = Screens.next(main, SelectKeshiActivity.class);
		// Row 1 of the lv_ke list, then row 0 of the lv_shi list it fills, which gives "骨科".
		choose(department, R.id.lv_ke, 1);
		choose(department, R.id.lv_shi, 0);
		save(department);
		assertEquals("骨科", Mine.text(info, R.id.tvDepart));

		info.getView().findViewById(R.id.tvExpertPos).performClick();
		SelectPositionActivity titles = Screens.next(main, SelectPositionActivity.class);
		choose(titles, R.id.gv_linchuang, 2);
		choose(titles, R.id.gv_teach, 2);
		save(titles);
		// The two titles are joined by two spaces on screen.
		assertEquals("主治医师  讲师", Mine.text(info, R.id.tvExpertPos));

		// The titles picker closes once its 0107 is answered; the tab reloads then.
		Map<String, Object> d = Mine.doctor("131");
		Screens.waitFor(() -> "讲师".equals(d.get("level_name")));
		assertEquals("上海瑞金医院 骨科 主治医师 讲师",
				d.get("hos_name") + " " + d.get("dep_name") + " " + d.get("clinic_name") + " " + d.get("level_name"));
		// Resumes the main screen as when the picker closes; the back press then pops My Info and
		// shows the tab's summary.
		Mine.backTo(main);
		main.onBackPressed();
		Screens.waitFor(() -> Screens.texts(mine.getView()).contains("讲师"));
		String summary = Screens.texts(mine.getView());
		assertTrue(summary, summary.contains("上海瑞金医院") && summary.contains("骨科") && summary.contains("主治医师"));
	}

	@Test
	public void aRefusedTitleSaveKeepsThePickerOpen() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		MyInfoFragment info = myInfo(mine);
		String shown = Mine.text(info, R.id.tvExpertPos);
		Object level = Mine.doctor("131").get("level_name");
		info.getView().findViewById(R.id.tvExpertPos).performClick();
		SelectPositionActivity titles = Screens.next(Mine.main(mine), SelectPositionActivity.class);
		choose(titles, R.id.gv_linchuang, 0);
		choose(titles, R.id.gv_teach, 3);
		Backend.Command update = Backend.commands.get("0107");
		// Every 0107 request is answered with an error, so the save fails; finally puts the
		// handler back whatever happens.
		Backend.commands.put("0107", p -> Backend.error("保存失败"));
		try {
			titles.tvActionBarRight.performClick();
			Screens.waitFor(() -> "保存失败".equals(Mine.toast()));
		} finally {
			Backend.commands.put("0107", update);
		}
		// After the refusal, the picker stays open and My Info still shows the old titles.
		assertFalse(titles.isFinishing());
		assertEquals(shown, Mine.text(info, R.id.tvExpertPos));
		// Taking the teaching title back off, the next save is refused on the screen.
		choose(titles, R.id.gv_teach, 3);
		titles.tvActionBarRight.performClick();
		// The toast is read right after the click, with no wait, so the refusal happens on the
		// screen before any request.
		assertEquals("请选择教学职称", Mine.toast());
		Mine.settle();
		// After settling, the stored teaching title is still the one read before the picker
		// opened.
		assertEquals(level, Mine.doctor("131").get("level_name"));
		assertFalse(titles.isFinishing());
	}

	@Test
	public void anEmptyEditIsNotSaved() {
		MyInfoFragment info = myInfo(Mine.tab("13800000131", "123456"));
		Object email = Mine.doctor("131").get("email");
		PersonalInfoEditFragment editor = Mine.open(info, R.id.tvEmail, PersonalInfoEditFragment.class);
		((EditText) editor.getView().findViewById(R.id.etContent)).setText("");
		editor.tvActionBarRight.performClick();
		// Empty content is refused with a toast at once, and the editor stays on top.
		assertEquals("请输入内容", Mine.toast());
		Mine.settle();
		assertEquals(email, Mine.doctor("131").get("email"));
		assertSame(editor, Mine.top(Mine.main(info)));
	}
}

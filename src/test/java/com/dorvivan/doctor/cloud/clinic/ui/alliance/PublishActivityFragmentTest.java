/*
 * Robolectric tests of publishing a charity activity for alliance 301. The form is an Activity
 * that opens one picker Activity per field, and every picker's result is handed back by hand with
 * receiveResult. open, done, typeIn and pick drive a picker and return its result, while photo,
 * crop and gallery feed pictures in through the camera, gallery and crop intents. After
 * submitting, the main test checks the stored activity, its donation and images, and the HTML that
 * the detail web view loads. The other tests cover an end time before the start, a member's
 * activity awaiting review, a non-member being refused, and the sponsor mark in a reused row.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.Backend;

/** L5: publishing a charity activity of alliance 301 from its detail, with every picker. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityFragmentTest {
	@Test
	public void theMasterPublishesAnActivityWithItsPickers() throws Exception {
		AllianceDetailFragment detail = openAlliance("13800000001", "心血管联盟");
		MainActivity main = (MainActivity) detail.getActivity();
		PublishActivityFragment form = publishFrom(detail);
		typeIn(form, R.id.activity_title, "活动标题", "春季心血管义诊");
		((EditText) form.findViewById(R.id.et_activity_info)).setText("免费测量血压和心电图。");
		// The sponsor picker lists alliances; tapping one selects it, and done returns it to the
		// form.
		MainSponserActivity sponser = open(form, R.id.tv_sponser, MainSponserActivity.class);
		tap((ListView) sponser.findViewById(R.id.xListView), "心血管联盟");
		done(form, sponser);
		SelectAddressActivity address = open(form, R.id.tv_activity_addr, SelectAddressActivity.class);
		TextView place = (TextView) address.findViewById(R.id.selectAddress_address);
		// The address picker first fills in a place of its own, so the search is typed only after
		// that arrives. The search result then replaces it.
		waitFor(() -> place.getText().length() > 0 ? true : null);
		((EditText) address.findViewById(R.id.selectAddress_searchEdit)).setText("协和");
		address.findViewById(R.id.selectAddress_searchTV).performClick();
		waitFor(() -> "北京市东城区帅府园1号".equals(place.getText().toString()) ? true : null);
		done(form, address);
		TimeSelectActivity begin = open(form, R.id.tv_begin_time, TimeSelectActivity.class);
		// Wheel index i on the minute wheel displays minute i, so index 10 shows 00:10.
		assertEquals("00:00", ((NumberPicker) begin.findViewById(R.id.TimeSelect_minuteNum)).getDisplayedValues()[0]);
		assertEquals("00:10", ((NumberPicker) begin.findViewById(R.id.TimeSelect_minuteNum)).getDisplayedValues()[10]);
		// Indexes are zero-based for month and day and one below the hour: 4, 9, 8, 10 gives
		// .05.10.09:10.
		pick(form, begin, 4, 9, 8, 10);
		TimeSelectActivity end = open(form, R.id.tv_end_time, TimeSelectActivity.class);
		pick(form, end, 4, 9, 10, 30);
		// The year comes from the clock, so the expected strings are built from it.
		Time clock = new Time();
		clock.setToNow();
		String year = String.valueOf(clock.year);
		assertEquals(year + ".05.10.09:10 " + year + ".05.10.11:30", text(form, R.id.tv_begin_time) + " " + text(form, R.id.tv_end_time));
		typeIn(form, R.id.tv_num, "参与名额", "30");
		MainSponserActivity company = open(form, R.id.et_love_enterprise, MainSponserActivity.class);
		((EditText) company.findViewById(R.id.et_sponser_name)).setText("康宁医药");
		done(form, company);
		typeIn(form, R.id.et_donate, "企业捐赠", "5000");
		AddDonateGiftActivity gift = open(form, R.id.tv_donate_gift, AddDonateGiftActivity.class);
		((EditText) gift.findViewById(R.id.publishDynamic_editTitle)).setText("电子血压计");
		((EditText) gift.findViewById(R.id.publishDynamic_editGifCount)).setText("10");
		((EditText) gift.findViewById(R.id.publishDynamic_editContent)).setText("送给参加筛查的老人");
		gift.findViewById(R.id.publishDynamic_photoTV).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery(gift, picture(Color.GREEN));
		// The gift picture goes through the gallery and then the crop. The gift row reaching two
		// children marks the upload as done.
		crop(gift, Color.GREEN);
		ViewGroup giftRow = (ViewGroup) gift.findViewById(R.id.img_dynamic1);
		waitFor(() -> giftRow.getChildCount() == 2 ? true : null);
		done(form, gift);
		FillContactWayActivity contact = open(form, R.id.tv_contact_way, FillContactWayActivity.class);
		Screens.type(contact, R.id.et_contact_phone1, "13800000001");
		Screens.type(contact, R.id.et_contact_phone2, "13800000004");
		Screens.type(contact, R.id.et_contact_hot_line, "010-65290001");
		done(form, contact);
		// Each field shows its picked value. The donation adds " 元", the gift field shows its
		// title, and the contact field shows only that it has been filled.
		assertEquals("心血管联盟 北京市东城区帅府园1号 30 康宁医药 5000 元 电子血压计 已填写", text(form, R.id.tv_sponser) + " "
				+ text(form, R.id.tv_activity_addr) + " " + text(form, R.id.et_part_num) + " " + text(form, R.id.et_love_enterprise)
				+ " " + text(form, R.id.et_donate) + " " + text(form, R.id.tv_donate_gift) + " " + text(form, R.id.tv_contact_way));
		// One camera photo and then three gallery photos. Together with the "+" tile these make
		// five children: three in the first row and two in the second.
		photo(form, true, Color.BLUE);
		for (int color : new int[] { Color.CYAN, Color.YELLOW, Color.MAGENTA }) {
			photo(form, false, color);
		}
		ViewGroup row1 = (ViewGroup) form.findViewById(R.id.img_dynamic1), row2 = (ViewGroup) form.findViewById(R.id.img_dynamic2);
		waitFor(() -> row2.getChildCount() == 2 ? true : null);
		assertEquals(3, row1.getChildCount());
		form.findViewById(R.id.tvActionBarRight).performClick();
		// Waits for the success text anywhere in the dialog's window, then returns it for the
		// assertion.
		assertEquals("义诊活动发布成功", waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("义诊活动发布成功") ? "义诊活动发布成功" : null));
		confirm();
		// The form ends with result code 3001. Passed on to main, that result switches the
		// detail's pager to item 2.
		assertEquals(3001, shadowOf(form).getResultCode());
		shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(2, ((ViewPager) detail.getView().findViewById(R.id.alliance_detail_viewPager)).getCurrentItem());

		Map<String, Object> a = AllianceSteps.record("activity", "title", "春季心血管义诊");
		String[] fields = { "union_id", "status", "content", "master", "address", "start_time", "end_time", "max_num", "company",
				"donate", "phone1", "phone2", "hot_line" };
		// Joins the stored fields with "|" so that one assertion compares them all.
		String kept = "";
		for (String f : fields) {
			kept += a.get(f) + "|";
		}
		assertEquals("301|1|免费测量血压和心电图。|心血管联盟|北京市东城区帅府园1号|" + year + ".05.10.09:10|" + year
				+ ".05.10.11:30|30|康宁医药|5000|13800000001|13800000004|010-65290001|", kept);
		// The jd and wd values are checked by prefix only, so any further digits are allowed.
		assertTrue(a.get("jd") + "," + a.get("wd"), a.get("jd").toString().startsWith("116.417") && a.get("wd").toString().startsWith("39.912"));
		same("电子血压计 10", Backend.first("donation", "id", a.get("donate_id")).get("title") + " "
				+ Backend.first("donation", "id", a.get("donate_id")).get("number"));
		// img holds comma-separated image keys, one for each of the four pictures, and each must
		// have been uploaded.
		String[] imgs = a.get("img").toString().split(",");
		assertEquals(4, imgs.length);
		for (String img : imgs) {
			assertTrue(img, Backend.images.containsKey(img));
		}

		// Opens the detail page as an activity with these extras, fetches the URL its web view
		// loaded, and checks that the HTML shows the key fields and the last image key.
		Intent page = new Intent(main, DynamicWebView.class).putExtra("id", a.get("id").toString()).putExtra("union_id", "301")
				.putExtra("is_admin", "1").putExtra("type", 1);
		DynamicWebView web = Robolectric.buildActivity(DynamicWebView.class, page).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.wv_dynamic_detail)).getLastLoadedUrl();
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String shown : new String[] { "春季心血管义诊", "北京市东城区帅府园1号", "康宁医药", "电子血压计", "010-65290001", imgs[3] }) {
			assertTrue(shown, html.contains(shown));
		}
	}

	@Test
	public void aMemberMustEndAfterTheStartAndHerActivityAwaitsReview() {
		// Opened by a plain member, so the activity goes to review.
		PublishActivityFragment form = publishFrom(openAlliance("13800000005", "心血管联盟"));
		typeIn(form, R.id.activity_title, "活动标题", "糖尿病足筛查");
		pick(form, open(form, R.id.tv_begin_time, TimeSelectActivity.class), 5, 0, 13, 0);
		// An end of .06.01.09:00 before the 14:00 start is refused with the toast; moving the end
		// to 16:00 lets the submit go through.
		pick(form, open(form, R.id.tv_end_time, TimeSelectActivity.class), 5, 0, 8, 0);
		form.findViewById(R.id.tvActionBarRight).performClick();
		toasted("结束时间不能早于开始时间");
		pick(form, open(form, R.id.tv_end_time, TimeSelectActivity.class), 5, 0, 15, 0);
		form.findViewById(R.id.tvActionBarRight).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("义诊活动已提交，请等待盟主审核")
				? true : null);
		// Status "0" means pending review, and doctor_id 5 is the member who submitted it.
		same("0 5", record("activity", "title", "糖尿病足筛查").get("status") + " " + record("activity", "title", "糖尿病足筛查").get("doctor_id"));
		// the first minute of the wheel is the full hour
		assertTrue(record("activity", "title", "糖尿病足筛查").get("start_time").toString().endsWith(".06.01.14:00"));
	}

	@Test
	public void aDoctorOutsideTheAllianceCannotPublishItsActivity() {
		Backend.start();
		MainActivity main = Screens.login("13800000006", "123456");
		// The form is started straight from an intent carrying the alliance's extras, so the
		// refusal only comes once the activity is submitted.
		Intent stale = new Intent(main, PublishActivityFragment.class).putExtra("union_id", "301").putExtra("master_id", "1")
				.putExtra("is_admin", "0");
		PublishActivityFragment form = Robolectric.buildActivity(PublishActivityFragment.class, stale).setup().get();
		typeIn(form, R.id.activity_title, "活动标题", "脑卒中康复讲座");
		pick(form, open(form, R.id.tv_begin_time, TimeSelectActivity.class), 6, 0, 9, 0);
		pick(form, open(form, R.id.tv_end_time, TimeSelectActivity.class), 6, 0, 11, 0);
		form.findViewById(R.id.tvActionBarRight).performClick();
		toasted("您不是该医盟成员");
		// The refused activity must not be stored.
		assertNull(Backend.first("activity", "title", "脑卒中康复讲座"));
	}

	@Test
	public void theSponsorMarkStaysWithItsAllianceInAReusedRow() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("顾言");
		String first = "甲联盟" + Backend.newId(), second = "乙联盟" + Backend.newId();
		// Two alliances with the same master, so the sponsor list shows both.
		AllianceFragmentTest.alliance(me.get("id"), first, "2015-05-01 10:00:00");
		Map<String, Object> union = AllianceFragmentTest.alliance(me.get("id"), second, "2015-05-01 10:00:00");
		MainActivity main = Screens.login((String) me.get("mobile"), "123456");
		Intent own = new Intent(main, PublishActivityFragment.class).putExtra("union_id", (String) union.get("id"))
				.putExtra("master_id", (String) me.get("id")).putExtra("is_admin", "1");
		PublishActivityFragment form = Robolectric.buildActivity(PublishActivityFragment.class, own).setup().get();
		MainSponserActivity sponser = open(form, R.id.tv_sponser, MainSponserActivity.class);
		ListView list = (ListView) sponser.findViewById(R.id.xListView);
		View chosen = row(list, first);
		int at = (Integer) chosen.getTag(R.id.xListView);
		// Selecting the first alliance marks its row.
		list.performItemClick(chosen, at, at);
		// the list reuses the marked row's view for the other alliance, which the user then picks
		int other = (Integer) row(list, second).getTag(R.id.xListView);
		// Rebinds the marked view to the second alliance. The mark must be cleared, and clicking
		// the view then selects the second alliance.
		View reused = list.getAdapter().getView(other, chosen, list);
		assertNull(((ImageView) reused.findViewById(R.id.mainsponse_selectImg)).getDrawable());
		list.performItemClick(reused, other, other);
		done(form, sponser);
		assertEquals(second, text(form, R.id.tv_sponser));
	}

	/** The activities tab's 发布 of the alliance's detail. */
	static PublishActivityFragment publishFrom(AllianceDetailFragment detail) {
		// The activities tab turns the action-bar button into 发布.
		detail.getView().findViewById(R.id.tab_alliance_activity).performClick();
		TextView publish = (TextView) detail.getView().findViewById(R.id.tvActionBarRight);
		assertEquals("发布", publish.getText().toString());
		publish.performClick();
		return Screens.next(detail.getActivity(), PublishActivityFragment.class);
	}

	/** Taps the form's field and brings up the picker that it opens. */
	static <T extends Activity> T open(Activity form, int field, Class<T> picker) {
		form.findViewById(field).performClick();
		return Screens.next(form, picker);
	}

	/** Confirms the picker with its right button and hands its result back to the form. */
	static void done(Activity form, Activity picker) {
		picker.findViewById(R.id.tvActionBarRight).performClick();
		// Waits for the picker to finish, then hands its result code and intent to the form, which
		// does not receive them on its own.
		waitFor(() -> picker.isFinishing() ? true : null);
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A text typed in ParticipateNumActivity, opened by the field. */
	static void typeIn(Activity form, int field, String title, String text) {
		ParticipateNumActivity input = open(form, field, ParticipateNumActivity.class);
		// The shared text input names the field in its title; the check ensures the right field
		// opened it.
		assertEquals(title, text(input, R.id.tvTitle));
		Screens.type(input, R.id.participate_edit, text);
		done(form, input);
	}

	/** Turns the four wheels to the indexes as a user's scroll would, then confirms. */
	static void pick(Activity form, TimeSelectActivity time, int... index) {
		int[] ids = { R.id.TimeSelect_monthNum, R.id.TimeSelect_dayNum, R.id.TimeSelect_hourNum, R.id.TimeSelect_minuteNum };
		for (int i = 0; i < ids.length; i++) {
			NumberPicker wheel = (NumberPicker) time.findViewById(ids[i]);
			// setValue does not call the value-change listener, so onValueChange is called with
			// the old and new values, as a user's scroll would.
			int old = wheel.getValue();
			wheel.setValue(index[i]);
			time.onValueChange(wheel, old, index[i]);
		}
		done(form, time);
	}

	/** A photo from the camera (a thumbnail, by 添加图片) or the gallery (by the rows' "+" tile), cropped and uploaded into the form's rows. */
	static void photo(PublishActivityFragment form, boolean camera, int color) {
		// The count before the tap lets the wait end once exactly one more tile appears.
		int before = count(form);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View add = form.findViewById(R.id.upload_activity_pic);
		// For the gallery, the tap goes to the last child of the last non-empty row, the "+" tile.
		// For the camera, or while the rows are empty, it stays on upload_activity_pic.
		for (int id : new int[] { R.id.img_dynamic1, R.id.img_dynamic2 }) {
			ViewGroup row = (ViewGroup) form.findViewById(id);
			add = camera || row.getChildCount() == 0 ? add : row.getChildAt(row.getChildCount() - 1);
		}
		add.performClick();
		// The add tap shows a chooser containing choose_pic and take_pic.
		assertTrue(form.findViewById(R.id.choose_pic).isShown());
		form.findViewById(camera ? R.id.take_pic : R.id.choose_pic).performClick();
		if (camera) {
			IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
			// The camera app hands back its thumbnail and the Uri where it keeps the photo.
			Intent taken = new Intent().putExtra("data", picture(color)).setData(Uri.parse("content://media/external/images/media/9"));
			shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, taken);
		} else {
			gallery(form, picture(color));
		}
		// Both sources then go through the crop, which returns the final picture.
		crop(form, color);
		waitFor(() -> count(form) == before + 1 ? true : null);
	}

	/** Hands a square picture back to the crop that the activity started. */
	static void crop(Activity activity, int color) {
		// The crop is the next activity started for result after the pick.
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(color)));
	}

	static int count(Activity form) {
		int n = 0;
		// Counts the children of all three picture rows, the "+" tile included.
		for (int id : new int[] { R.id.img_dynamic1, R.id.img_dynamic2, R.id.img_dynamic3 }) {
			n += ((ViewGroup) form.findViewById(id)).getChildCount();
		}
		return n;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

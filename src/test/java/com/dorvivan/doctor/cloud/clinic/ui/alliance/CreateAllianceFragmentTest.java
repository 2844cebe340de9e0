/*
 * Robolectric tests of creating an alliance through the UI. A photo is fed back as a gallery
 * result, colleagues are picked from the friend list, and the outcome is checked both on screen
 * and in the backend tables. Each test starts the backend, seeds doctors and friend links, then
 * logs in through Alliances.open. The static helpers form, friend and isDefault are the steps the
 * tests share. Validation is covered for an empty name, a missing photo and a name already taken,
 * and row reuse is covered for the default avatar.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CreateAllianceFragmentTest {
	@Test
	public void createsAnAllianceWithPictureAndInvitedColleagues() throws Exception {
		// Started first, since every seeding call below writes to its tables.
		Backend.start();
		Map<String, Object> me = Alliances.doctor("孔亮");
		// Links the new doctor to existing doctors 4 and 6, who then appear in the colleague
		// picker.
		friend(me.get("id"), "4");
		friend(me.get("id"), "6");
		// A fresh id in the name keeps it unique, so the name-taken check passes and Backend.first
		// later finds exactly this alliance.
		String name = "新建联盟" + Backend.newId();
		MainActivity main = Alliances.open((String) me.get("mobile"));
		CreateAllianceFragment create = form(main, name, "心内科医生的交流联盟");

		// The first visit confirms with nobody checked. Afterwards the member strip must hold only
		// the creator.
		create.getView().findViewById(R.id.ll_invite).performClick();
		SelectAllianceMemberFragment nobody = Alliances.top(main, SelectAllianceMemberFragment.class);
		// A count of 2 here means both friends' rows are loaded; nobody's view is used only after
		// that.
		Screens.waitFor(() -> ((ListView) nobody.getView().findViewById(R.id.xListView)).getAdapter().getCount() == 2);
		nobody.tvActionBarRight.performClick();
		Alliances.top(main, CreateAllianceFragment.class);
		assertEquals("孔亮\n", Alliances.texts(create.getView().findViewById(R.id.ll_members)));

		create.getView().findViewById(R.id.ll_invite).performClick();
		SelectAllianceMemberFragment select = Alliances.top(main, SelectAllianceMemberFragment.class);
		ListView colleagues = (ListView) select.getView().findViewById(R.id.xListView);
		Screens.waitFor(() -> colleagues.getAdapter().getCount() == 2);
		// Each colleague row shows its initial letter above the name, and the rows come in letter
		// order.
		assertEquals("C\n陈刚\n", Alliances.texts(colleagues.getAdapter().getView(0, null, colleagues)));
		assertEquals("L\n李华\n", Alliances.texts(colleagues.getAdapter().getView(1, null, colleagues)));
		// Checks both colleagues through btnCheck on newly bound views that never reach the
		// screen. The later member strip shows both, so the checked state outlives these views.
		for (int i = 0; i < 2; i++) {
			colleagues.getAdapter().getView(i, null, colleagues).findViewById(R.id.btnCheck).performClick();
		}
		select.tvActionBarRight.performClick();
		Alliances.top(main, CreateAllianceFragment.class);
		// After confirming, the strip lists the creator first and then the picked colleagues in
		// picker order.
		assertEquals("孔亮\n陈刚\n李华\n", Alliances.texts(create.getView().findViewById(R.id.ll_members)));

		create.getView().findViewById(R.id.btn_create).performClick();
		// Waits until the confirm dialog is showing and also has btn_confirm, since a latest
		// dialog can exist before that button is found in it.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// An empty container means the create screen has gone and the tab is back on top.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) == null);

		ListView mine = Alliances.list(main, 1);
		// Opens the mine page and pulls to refresh, so the new alliance is fetched instead of read
		// from a list loaded before it existed.
		main.findViewById(R.id.rl_my_alliance).performClick();
		Screens.pull(mine);
		Screens.waitFor(() -> Alliances.find(mine, name) > 0);
		// A member count of 3 is the creator plus the two invitees.
		assertTrue(Alliances.row(mine, Alliances.find(mine, name)).contains("创建者：孔亮\n成员：3人"));
		Map<String, Object> union = Backend.first("alliance", "name", name);
		// The stored img key must name an uploaded image, which shows the picked photo was sent.
		assertTrue(Backend.images.containsKey(union.get("img")));
		// Invitees are stored directly as members with status "1", not as applicants.
		assertEquals("1", Alliances.membership((String) union.get("id"), "4").get("status"));
		assertEquals("1", Alliances.membership((String) union.get("id"), "6").get("status"));
	}

	@Test
	public void aNameAndAPictureAreNeededAndTheNameMustBeFree() throws Exception {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("曹阳");
		MainActivity main = Alliances.open((String) me.get("mobile"));
		main.findViewById(R.id.createAlliance).performClick();
		CreateAllianceFragment create = Alliances.top(main, CreateAllianceFragment.class);
		// The empty name is reported before the missing photo. The order of these checks decides
		// which toast each click shows.
		create.getView().findViewById(R.id.btn_create).performClick();
		assertEquals("医盟名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.getView().findViewById(R.id.et_alliance_name)).setText("无图联盟");
		create.getView().findViewById(R.id.btn_create).performClick();
		assertEquals("请设置医盟头像", ShadowToast.getTextOfLatestToast());
		// Backs out so that form() opens a new create screen.
		main.onBackPressed();

		// This name belongs to an existing alliance. The toast is awaited because it arrives after
		// the create request, and the count of 1 shows no second alliance was inserted.
		form(main, "心血管联盟", "").getView().findViewById(R.id.btn_create).performClick();
		Screens.waitFor(() -> "该医盟名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.where("alliance", "name", "心血管联盟").size());
	}

	@Test
	public void aColleagueWithoutAPhotoShowsTheDefaultAvatarInAReusedRow() {
		Backend.start();
		Map<String, Object> me = Alliances.doctor("邵华");
		Map<String, Object> plain = Alliances.doctor("白杨");
		friend(me.get("id"), "4");
		friend(me.get("id"), plain.get("id"));
		MainActivity main = Alliances.open((String) me.get("mobile"));
		main.findViewById(R.id.createAlliance).performClick();
		Alliances.top(main, CreateAllianceFragment.class).getView().findViewById(R.id.ll_invite).performClick();
		SelectAllianceMemberFragment select = Alliances.top(main, SelectAllianceMemberFragment.class);
		ListView colleagues = (ListView) select.getView().findViewById(R.id.xListView);
		Screens.waitFor(() -> colleagues.getAdapter().getCount() == 2);
		// Takes the named colleague's row view and waits until its avatar is no longer the
		// default, meaning the photo has loaded.
		View row = AllianceSteps.row(colleagues, "李华");
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		AllianceSteps.waitFor(() -> isDefault(avatar) ? null : true);
		// The other colleague's position is read from the row view's tag under R.id.xListView.
		int other = (Integer) AllianceSteps.row(colleagues, "白杨").getTag(R.id.xListView);
		// Rebinds the photo row's view to the colleague without a photo, as a scrolling list
		// would. The avatar must go back to the default instead of keeping the earlier photo.
		assertEquals("B\n白杨\n", Alliances.texts(colleagues.getAdapter().getView(other, row, colleagues)));
		assertTrue(isDefault(avatar));
	}

	static boolean isDefault(ImageView avatar) {
		// Compares pixels with sameAs, because the resource decodes to a different Bitmap object.
		// A drawable that is not a BitmapDrawable throws ClassCastException here.
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		return shown.sameAs(((BitmapDrawable) avatar.getResources().getDrawable(R.drawable.default_avatar)).getBitmap());
	}

	/** "+" on the tab, then the name, the intro and a photo picked in the gallery, uploaded. */
	static CreateAllianceFragment form(MainActivity main, String name, String info) throws Exception {
		main.findViewById(R.id.createAlliance).performClick();
		CreateAllianceFragment create = Alliances.top(main, CreateAllianceFragment.class);
		((EditText) create.getView().findViewById(R.id.et_alliance_name)).setText(name);
		((EditText) create.getView().findViewById(R.id.et_alliance_content)).setText(info);
		create.getView().findViewById(R.id.ll_upload).performClick();
		// Item 1 of the source dialog chooses the gallery, which must start an ACTION_PICK for
		// result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A 40x40 red JPEG is written to a temp file and returned as the pick. The wait below uses
		// the width of 40 to tell the loaded photo from the placeholder.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result is delivered by hand, because the shadow activity records the started intent
		// but does not answer it.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageView pic = (ImageView) create.getView().findViewById(R.id.add_pic);
		Screens.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 40);
		return create;
	}

	/**
	 * Appends the link straight to the friend table, without going through insert.
	 */
	static void friend(Object doctorId, Object friendId) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("doctor_id", doctorId);
		f.put("friend_id", friendId);
		Backend.table("friend").add(f);
	}
}

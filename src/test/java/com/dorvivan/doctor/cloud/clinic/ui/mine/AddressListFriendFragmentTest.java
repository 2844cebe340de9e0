/*
 * Tests the screen that matches the phone's contacts against registered doctors: contacts that
 * match can be added as friends and the rest invited by SMS. Phonebook is registered under the
 * contacts authority, so the app's contact queries read the test's list. contacts walks from the
 * mine tab through the friend screens to the upload step, which builds both lists. The tests check
 * the rows, the SMS sent through SmsManager, the friend request stored in Backend, and the invite
 * buttons on reused rows.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.message.Messages;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressListFriendFragmentTest {
	/** The phone's contacts for the test: names, each with one number or none. */
	public static class Phonebook extends ContentProvider {
		/**
		 * Each entry is a name and a number or null; an entry's place plus one is its contact id.
		 */
		final List<String[]> people = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The contacts list and the phone numbers are asked for by different URIs, and each
			// gets its own columns.
			boolean phones = uri.equals(Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.CONTACT_ID, Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (int i = 1; i <= people.size(); i++) {
				String[] p = people.get(i - 1);
				if (!phones) {
					c.addRow(new Object[] { i, p[0] });
				} else if (p[1] != null && selection.equals(Phone.CONTACT_ID + " = " + i)) {
					c.addRow(new Object[] { i, p[1] });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The phonebook is read-only for the tests; any write throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/** Puts the contacts (name, number or null, ...) in the phone, logs in and opens the contacts' friend screen. */
	static View contacts(String... people) {
		Phonebook book = Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		// The arguments are name and number pairs, so their count must be even.
		for (int i = 0; i < people.length; i += 2) {
			book.people.add(new String[] { people[i], people[i + 1] });
		}
		Context app = RuntimeEnvironment.getApplication();
		// The line number is set so that the upload screen shows it, as checked below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000001");
		MainActivity main = Friends.mine("13800000001");
		Friends.top(main, MyFriendFragment.class).findViewById(R.id.tvActionBarRight).performClick();
		Friends.top(main, AddFriendFragment.class).findViewById(R.id.add_address_list).performClick();
		View upload = Friends.top(main, AddAddressListFragment.class);
		assertTrue(Screens.texts(upload).contains("您的手机号码： 13800000001\n"));
		upload.findViewById(R.id.up_addresslist).performClick();
		View screen = Friends.top(main, AddressListFriendFragment.class);
		// The invite list gets its adapter once the match result is shown.
		Screens.waitFor(() -> ((ListView) screen.findViewById(R.id.invite)).getAdapter() != null);
		return screen;
	}

	@Test
	public void contactsWhoAreDoctorsCanBeAddedAndTheOthersInvitedBySms() {
		Map<String, Object> yuan = Friends.doctor("袁野", "北京天坛医院", "神经外科");
		// The doctor's number is given with "+86" in front, and the expected rows still list that
		// doctor under the ones to add.
		View screen = contacts("袁医生", "+86" + yuan.get("mobile"), "李华", "13800000004", "邻居老周", "13699990001",
				"没留号码", null);
		// The contact without a number appears in neither list; the letter row is the add list's
		// index for the doctor's name.
		assertEquals("1个好友待添加\nY\n袁野\n添加\n3个好友可添加\n袁医生\n邀请\n李华\n邀请\n邻居老周\n邀请\n",
				Screens.texts((View) screen.findViewById(R.id.add).getParent()));

		Friends.tap((ListView) screen.findViewById(R.id.invite), "邻居老周", R.id.inviteFriend);
		// The shadow keeps the last text handed to SmsManager, so the tap must have sent it at
		// once.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13699990001", sms.getDestinationAddress());
		assertEquals("您的好友张明邀请你使用星桥App[示例医疗]", sms.getText());

		Friends.tap((ListView) screen.findViewById(R.id.add), "袁野", R.id.addFriend);
		View apply = Friends.top((MainActivity) screen.getContext(), ApplyFriendFragment.class);
		((EditText) apply.findViewById(R.id.et_applyFriend)).setText("通讯录里的老朋友");
		apply.findViewById(R.id.tvActionBarRight).performClick();
		// Sending the application is followed by a wait for the stored request before its cause is
		// read.
		Screens.waitFor(() -> Backend.first("friend_request", "friend_id", yuan.get("id")) != null);
		assertEquals("通讯录里的老朋友", Backend.first("friend_request", "friend_id", yuan.get("id")).get("cause"));

		MainActivity main = (MainActivity) screen.getContext();
		// Coming back builds the lists again; the doctor is still listed to add after a request
		// has been sent.
		main.onBackPressed();
		View back = Friends.top(main, AddressListFriendFragment.class);
		Screens.waitFor(() -> ((ListView) back.findViewById(R.id.invite)).getAdapter() != null);
		assertEquals("1个好友待添加\nY\n袁野\n添加\n3个好友可添加\n袁医生\n邀请\n李华\n邀请\n邻居老周\n邀请\n",
				Screens.texts((View) back.findViewById(R.id.add).getParent()));
	}

	@Test
	public void aPhoneWithoutContactsHasNobodyToAddOrInvite() {
		View screen = contacts();
		assertEquals("0个好友待添加\n0个好友可添加\n", Screens.texts((View) screen.findViewById(R.id.add).getParent()));
	}

	@Test
	public void onlyTheInvitedContactsButtonIsOffWhenItsRowIsReusedForOthers() {
		// Sixteen contacts fill more than the visible rows, so scrolling reuses row views.
		String[] people = new String[32];
		for (int i = 0; i < 16; i++) {
			people[2 * i] = "联系人" + (10 + i);
			people[2 * i + 1] = "136000000" + (10 + i);
		}
		ListView invite = (ListView) contacts(people).findViewById(R.id.invite);
		Friends.tap(invite, "联系人10", R.id.inviteFriend);
		// Scrolling by one row height plus one pixel moves the first row off the screen, so its
		// view can be reused.
		invite.scrollListBy(invite.getChildAt(0).getHeight() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(invite.getFirstVisiblePosition() > 0);
		// Every visible row keeps its button enabled, so the invited row's off state did not
		// follow its reused view.
		for (int i = 0; i < invite.getChildCount(); i++) {
			View row = invite.getChildAt(i);
			assertTrue(Screens.texts(row), row.findViewById(R.id.inviteFriend).isEnabled());
		}
		// Scrolling back shows that the invited contact's button is still off.
		assertFalse(Messages.row(invite, "联系人10").findViewById(R.id.inviteFriend).isEnabled());
	}
}

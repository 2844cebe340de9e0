/*
 * A lazily created singleton with three lists. mBaseContacts is filled on each load from the
 * phone-number rows, grouped by contact id. mSearchContacts is the filtered list rebuilt from it
 * by parseQwertyInputSearchContacts, and mSelectedContacts holds the picks. loadContacts runs on a
 * new thread, and its result is posted through mHandler to the main thread, where the base list is
 * replaced and the listener told. A load leaves the shown list as it was, so a search must run
 * after it to show the new contacts.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.utils.PinyinController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the phone's contacts (ContactsContract) in the background, sorted by the pinyin of their
 * names, and keeps the list that the contact screen shows (getSearchContacts) and the contacts the
 * user has picked.
 */
public class ContactsHelper {

	public interface OnContactsLoad {
		void onContactsLoadSuccess();

		void onContactsLoadFailed();
	}

	private static final String TAG = "ContactsHelper";

	private static ContactsHelper instance;

	private OnContactsLoad mOnContactsLoad;
	/**
	 * Set when a load starts and cleared in the posted result, so a second load is refused until
	 * the first has reported success or failure.
	 */
	private boolean mLoading;
	/**
	 * Bound to the main Looper, so posted Runnables run on the UI thread no matter which thread
	 * created the helper.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Contacts> mBaseContacts = new ArrayList<Contacts>();
	/** The list shown; always the same instance, refilled by each search. */
	private List<Contacts> mSearchContacts = new ArrayList<Contacts>();
	private List<Contacts> mSelectedContacts = new ArrayList<Contacts>();

	private ContactsHelper() {
	}

	public static synchronized ContactsHelper getInstance() {
		if (instance == null) {
			instance = new ContactsHelper();
		}
		return instance;
	}

	public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
		mOnContactsLoad = onContactsLoad;
	}

	/**
	 * Starts loading unless a load is already running (then false). The listener hears the
	 * outcome on the main thread.
	 */
	public boolean startLoadContacts() {
		if (mLoading) {
			return false;
		}
		mLoading = true;
		new Thread() {
			@Override
			public void run() {
				// The content query runs here, off the main thread; only its result is handed
				// over.
				final List<Contacts> contacts = loadContacts();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before the outcome is reported, so the listener can start a new
						// load straight away.
						mLoading = false;
						if (contacts == null) {
							if (mOnContactsLoad != null) {
								mOnContactsLoad.onContactsLoadFailed();
							}
							return;
						}
						// The list is refilled in place and never replaced, so references from
						// getBaseContacts stay current.
						mBaseContacts.clear();
						mBaseContacts.addAll(contacts);
						if (mOnContactsLoad != null) {
							mOnContactsLoad.onContactsLoadSuccess();
						}
					}
				});
			}
		}.start();
		return true;
	}

	/** All phone numbers with their contact; null when the contacts cannot be read. */
	private List<Contacts> loadContacts() {
		Cursor cursor = null;
		try {
			// Each row is one phone number, so a contact with three numbers gives three rows with
			// the same CONTACT_ID.
			cursor = DoctorApplication.getDoctorContext().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			// A null cursor counts as failure, like an exception. An empty cursor gives an empty
			// list, which counts as success.
			if (cursor == null) {
				return null;
			}
			// One Contacts per person; a person's further numbers go into its multiple-numbers list.
			Map<String, Contacts> byId = new LinkedHashMap<String, Contacts>();
			// A LinkedHashMap keeps the order the rows arrived in, and Collections.sort is stable,
			// so contacts with equal sort keys stay in that order.
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String number = cursor.getString(2);
				Contacts first = byId.get(id);
				if (first == null) {
					byId.put(id, new Contacts(id, name, number, sortKeyOf(name)));
				} else {
					// Extra numbers reuse the first entry's sort key instead of computing pinyin
					// again, and they are not in the returned list themselves.
					first.getMultipleNumbersContacts().add(new Contacts(id, name, number, first.getSortKey()));
				}
			}
			List<Contacts> contacts = new ArrayList<Contacts>(byId.values());
			Collections.sort(contacts, new Comparator<Contacts>() {
				@Override
				public int compare(Contacts lhs, Contacts rhs) {
					// Keys compare by char code, so "#" (0x23) sorts before digits and capital
					// letters.
					return lhs.getSortKey().compareTo(rhs.getSortKey());
				}
			});
			return contacts;
		} catch (Exception e) {
			Log.e(TAG, "load contacts", e);
			// Any exception, including a SecurityException when the contacts permission is
			// missing, ends the load as a failure.
			return null;
		} finally {
			// The cursor is closed on success and on exception alike.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The name's pinyin in capitals, e.g. "张三" gives "ZHANGSAN"; "#" for no name. */
	private String sortKeyOf(String name) {
		String pinyin = PinyinController.getPinyin(name);
		return pinyin.length() == 0 ? "#" : pinyin.toUpperCase();
	}

	/**
	 * Refills the shown list: every contact for null or "", otherwise those whose name or phone
	 * number contains the keyword, marked with what matched.
	 */
	public void parseQwertyInputSearchContacts(String keyword) {
		mSearchContacts.clear();
		for (Contacts contacts : mBaseContacts) {
			// The keyword is checked per contact, so an empty keyword also resets each contact's
			// match state to SearchByNull.
			if (keyword == null || keyword.length() == 0) {
				contacts.setSearchByType(Contacts.SearchByType.SearchByNull);
				contacts.setMatchKeywords("");
				mSearchContacts.add(contacts);
			} else if (contacts.getName() != null
					&& contacts.getName().toLowerCase().contains(keyword.toLowerCase())) {
				// Name matching ignores case, and a name match wins, so a contact whose name and
				// number both contain the keyword is added once, as SearchByName.
				contacts.setSearchByType(Contacts.SearchByType.SearchByName);
				contacts.setMatchKeywords(keyword);
				mSearchContacts.add(contacts);
			} else if (contacts.getPhoneNumber() != null && contacts.getPhoneNumber().contains(keyword)) {
				// Only the first number is searched, as a plain substring, so "138" finds any
				// number containing those digits. Contacts that match nothing are left out and
				// keep their previous match state.
				contacts.setSearchByType(Contacts.SearchByType.SearchByPhoneNumber);
				contacts.setMatchKeywords(keyword);
				mSearchContacts.add(contacts);
			}
		}
	}

	public List<Contacts> getBaseContacts() {
		return mBaseContacts;
	}

	public List<Contacts> getSearchContacts() {
		return mSearchContacts;
	}

	public void addSelectedContacts(Contacts contacts) {
		contacts.setSelected(true);
		// Contacts does not override equals, so contains checks for the same object; adding it
		// twice still lists it once.
		if (!mSelectedContacts.contains(contacts)) {
			mSelectedContacts.add(contacts);
		}
	}

	public void removeSelectedContacts(Contacts contacts) {
		contacts.setSelected(false);
		// Removing a contact that is not listed only clears its flag.
		mSelectedContacts.remove(contacts);
	}
}

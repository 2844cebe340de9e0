/*
 * Binds DoctorFriendModel entries into friend-list rows, each with an avatar, a name and a letter
 * header, and reports row clicks to a registered listener. getView reuses each row's ViewHolder
 * and calls showAlphabetIndex, which compares the item's first sortKey letter (through
 * getAlphabet) with the previous item's letter and shows the header only where the letter changes.
 * A click goes through the private onCheckItem, which forwards to the OnDoctorListAdapter set by
 * setDoctorListAdapter. getPositionForSection scans the items in order for the first sortKey that
 * starts with a given character.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.yiyuntong.R;

@SuppressLint("DefaultLocale")
public class FriendAdpter extends  CommonListAdapter<DoctorFriendModel>
		implements SectionIndexer {
	/**
	 * getView declares its own local holder with the same name, so it never reads or writes this
	 * field.
	 */
	ViewHolder vh;
	/**
	 * Adapter接口监听器
	 */
	public interface OnDoctorListAdapter {
		void onContactsRefreshView();

		void onAddContactsSelected(DoctorFriendModel selectedContacts);

		void onRemoveContactsSelected(DoctorFriendModel selectedContacts);

		void onCheckItem(DoctorFriendModel selectedContacts);
	}

	/**
	 * Stays null until setDoctorListAdapter is called; row clicks made before then are dropped.
	 */
	private OnDoctorListAdapter mListener;

	public void setDoctorListAdapter(OnDoctorListAdapter listener) {
		mListener = listener;
	}

	/**
	 * Does nothing if either the item or the listener is null, so clicks made before a listener is
	 * registered are lost without error.
	 */
	private void onCheckItem(DoctorFriendModel contacts) {
		if (null != contacts && null != mListener) {
			mListener.onCheckItem(contacts);
		}
	}

	/**
	 * Set only by the int constructor; the Context constructor leaves it 0.
	 */
	private int type;
	private Context mContext;
	public FriendAdpter(Context context){
		mContext=context;
	}

	/**
	 * Leaves mContext null; getView inflates from the parent's context, so it does not need
	 * mContext.
	 */
	public FriendAdpter(int type) {
		this.type = type;
	}

	@Override
	@SuppressLint("InflateParams") 
	public View getView(int position, View convertView, ViewGroup parent) {

		final DoctorFriendModel contacts = getItem(position);
		ViewHolder vh;
		// A new row is inflated without a parent and its holder is stored as the tag; a recycled
		// row gets its holder back from the tag instead of looking up the views again.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_my_friend_item, null);
			vh.alphaView = ((TextView) convertView
					.findViewById(R.id.alphabet_text_view));
			vh.btnChoose = ((CheckBox) convertView
					.findViewById(R.id.btnCheck));
			vh.ivAvatar = ((RoundedImageView) convertView
					.findViewById(R.id.avatar));
			vh.tvUserName = ((TextView) convertView
					.findViewById(R.id.member_name));
			vh.emptyView = convertView.findViewById(R.id.empty_line);
			vh.itemLine = convertView.findViewById(R.id.item_line);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Whether the header shows depends on the item before this one, not only on this item.
		showAlphabetIndex(vh.alphaView, position, contacts);
		// The avatar URL is a fixed image-server prefix followed by the item's img value.
		ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + contacts.img,
				vh.ivAvatar);
		vh.tvUserName.setText(contacts.doctor_name);

		// A new listener is attached on every bind, so a recycled row reports the item now at its
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCheckItem(contacts);
			}
		});
		return convertView;
	}

	/**
	 * Returns an upper-case letter or "#". For example, "zhang" gives "Z", "Bob" gives "B", and
	 * "3abc", null and "" each give "#". Letters outside A to Z, including non-ASCII ones, also
	 * give "#".
	 */
	public String getAlphabet(String str) {
		if (null == str || str.length() <= 0) {
			return String.valueOf("#");
		}
		char ch = str.charAt(0);

		if (ch >= 'A' && ch <= 'Z') {
			return String.valueOf(ch);
		}

		if (ch >= 'a' && ch <= 'z') {
			return String.valueOf((char) (ch - 'a' + 'A'));
		}

		return String.valueOf("#");
	}

	/**
	 * Shows the header on the first row and on any row whose letter differs from the row above.
	 * For example, sortKeys "amy", "Bob", "bill" give A shown, B shown and B hidden.
	 */
	private void showAlphabetIndex(final TextView alphaView, final int index,
			DoctorFriendModel contacts) {

		if (null == alphaView || index < 0 || null == contacts) {
			return;
		}
		String currentAlphabet = getAlphabet(contacts.sortKey);

		// One header per letter group appears only if the items are sorted by sortKey; an unsorted
		// list repeats a letter in several places.
		if (index > 0) {
			DoctorFriendModel preContacts = getItem(index - 1);
			String previousAlphabet = getAlphabet(preContacts.sortKey);
			if (currentAlphabet.equals(previousAlphabet)) {
				alphaView.setVisibility(View.GONE);
				// The text is set even when the header is hidden, so a recycled row never keeps
				// another row's letter.
				alphaView.setText(currentAlphabet);

			} else {
				alphaView.setVisibility(View.VISIBLE);
				alphaView.setText(currentAlphabet);
			}
		} else {
			alphaView.setVisibility(View.VISIBLE);
			alphaView.setText(currentAlphabet);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Returns the first position whose sortKey starts with the character whose code equals
	 * section, or -1. The raw character is compared, so 'b' does not match section 'B'. A null or
	 * empty sortKey counts as '#'.
	 */
	@Override
	public int getPositionForSection(int section) {
		int rtnIndex = -1;
		int count = getCount();
		// This is a linear scan that stops at the first match. For example, section 'B' over
		// sortKeys "amy", "Bob" returns 1, and section 'b' returns -1.
		for (int i = 0; i < count; i++) {
			DoctorFriendModel contacts = getItem(i);
			char ch = null == contacts.sortKey || contacts.sortKey.length() <= 0 ? '#' : contacts.sortKey.charAt(0);
			if (ch == section) {
				rtnIndex = i;
				break;
			}
		}

		return rtnIndex;
	}


	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	/**
	 * Caches the views found in one inflated row so that rebinding the row skips findViewById.
	 */
	class ViewHolder {
		TextView alphaView;
		RoundedImageView ivAvatar;
		CheckBox btnChoose;
		TextView tvUserName;
		View emptyView;
		View itemLine;
	}
}

/*
 * Binds DoctorFriendModel entries into rows for doctors in the same area, each with a letter
 * header, an avatar, a name and an add-friend button. getView reuses each row's holder, shows the
 * header only where the sortKey's first letter changes, then attaches two click handlers. A row
 * click reaches the listener set by setDoctorListAdapter, and the add-friend text asks the
 * FragmentController given to the constructor to replace the current fragment with
 * ApplyFriendFragment for that doctor. getPositionForSection scans the items in order for the
 * first sortKey that starts with a given character.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.ApplyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

public class SameAreaFriendAdapter extends CommonListAdapter<DoctorFriendModel>
		implements SectionIndexer {
	/**
	 * getView declares a local holder with the same name, so it never uses this field.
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
	 * Null until setDoctorListAdapter is called; until then onCheckItem ignores clicks.
	 */
	private OnDoctorListAdapter mListener;

	public void setDoctorListAdapter(OnDoctorListAdapter listener) {
		mListener = listener;
	}

	/**
	 * Forwards only when both the item and the listener are non-null.
	 */
	private void onCheckItem(DoctorFriendModel contacts) {
		if (null != contacts && null != mListener) {
			mListener.onCheckItem(contacts);
		}
	}

	private Context mContext;
	/**
	 * Used by the add-friend click; the constructor is the only place it is set.
	 */
	private FragmentController fController;

	public SameAreaFriendAdapter(Context context, FragmentController fController) {
		this.fController = fController;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DoctorFriendModel doctorFriendModel = getItem(position);
		ViewHolder vh;
		// New rows are inflated from mContext without a parent, and the holder is kept as the
		// view's tag for reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.doctor_samearea_friend, null);
			vh.alphaView = ((TextView) convertView
					.findViewById(R.id.alphabet_text_view));
			vh.ivAvatar = ((RoundedImageView) convertView
					.findViewById(R.id.same_area_avatar));
			vh.tvUserName = ((TextView) convertView
					.findViewById(R.id.same_area_name));
			vh.tvAddFriend=((TextView) convertView
					.findViewById(R.id.same_area_addfriend));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Compares this item with the one before it to decide whether the letter header shows.
		showAlphabetIndex(vh.alphaView, position, doctorFriendModel);


		// The loading drawable is passed as the placeholder image while the avatar downloads.
		ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + doctorFriendModel.img,
				vh.ivAvatar, Utils.getImageOptions(R.drawable.loading));
		vh.tvUserName.setText(doctorFriendModel.doctor_name);

		// Listeners are attached again on every bind, so a recycled row acts on the item now at
		// its position.
		convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCheckItem(doctorFriendModel);
				}
			});
		// newInstance receives the doctor bound to this row together with the value 1.
		vh.tvAddFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fController.replaceFragment(ApplyFriendFragment.newInstance(doctorFriendModel,1));
				
			}
		});
		
		return convertView;
	}

	/**
	 * Gives an upper-case A to Z letter, else "#". For example, "li" gives "L", "Wang" gives "W",
	 * and "", null and "9x" each give "#".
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
	 * For example, sortKeys "chen", "Cai", "du" show headers C, none and D: the second row's "C"
	 * matches the row above, so it is hidden.
	 */
	private void showAlphabetIndex(final TextView alphaView, final int index,
			DoctorFriendModel contacts) {

		if (null == alphaView || index < 0 || null == contacts) {
			return;
		}
		String currentAlphabet = getAlphabet(contacts.sortKey);

		// Headers group correctly only if the list is already sorted by sortKey.
		if (index > 0) {
			DoctorFriendModel preContacts = getItem(index - 1);
			String previousAlphabet = getAlphabet(preContacts.sortKey);
			if (currentAlphabet.equals(previousAlphabet)) {
				alphaView.setVisibility(View.GONE);
				// The letter is still set while hidden, so a recycled row keeps no stale letter.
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
	 * Finds the first position whose sortKey begins with the character equal to section, or -1 if
	 * none does. The raw character is compared, so case must match. A null or empty sortKey counts
	 * as '#'.
	 */
	@Override
	public int getPositionForSection(int section) {
		int rtnIndex = -1;
		int count = getCount();
		// The scan stops at the first match. For example, section 'C' over "chen", "Cai" returns
		// 1, because 'c' is not equal to 'C'.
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
	 * Caches the views of one row; getView fills the header, avatar, name and add-friend views.
	 */
	class ViewHolder {
		TextView alphaView;
		RoundedImageView ivAvatar;
		TextView tvAddFriend;
		TextView tvUserName;
		View emptyView;
		View itemLine;
	}
}

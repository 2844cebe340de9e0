/*
 * Backs a list of Contact rows, binding each name and a letter header that appears only where a
 * row's sortKey initial differs from the row above. The headers are correct only when dataSource
 * is already sorted by sortKey, for example with ContactUtil.mAscComparator. Row taps are
 * forwarded to the registered OnContactsAdapter through onCheckItem. getPositionForSection maps a
 * letter to the first row whose sortKey starts with it.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	/**
	 * Public and read directly by every adapter method, so callers fill it, in sortKey order,
	 * before the list is shown.
	 */
	public List<Contact> dataSource;
	private OnContactsAdapter mOnContactsAdapter;

	/**
	 * Of these callbacks, this class itself invokes only onCheckItem.
	 */
	public interface OnContactsAdapter {
		public void onAddContactsSelected(Contact selectedContact);
		public void onRemoveContactsSelected(Contact selectedContact);
		public void onContactsRefreshView();
		public void onCheckItem(Contact selectedContact);
	}

	public ContactsAdapter(Context context) {
		this.mContext = context;
		this.dataSource = new ArrayList<Contact>();
	}

	public void setmOnContactsAdapter(OnContactsAdapter onContactsAdapter) {
		this.mOnContactsAdapter = onContactsAdapter;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Contact getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever dataSource is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		final Contact contacts = getItem(position);

		// A new row is inflated only when no recycled view is offered, and its child views are
		// cached in a ViewHolder stored as the tag so later binds skip findViewById.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			holder = new ViewHolder();

			holder.mAlphabetTv = (TextView) view.findViewById(R.id.catalog);
			holder.mNameTv = (TextView) view.findViewById(R.id.name);
			holder.photo = (ImageView)view.findViewById(R.id.photo);
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The header's visibility is recomputed on every bind because a recycled view keeps
		// whatever visibility its previous row left.
		this.showAlphabetIndex(holder.mAlphabetTv, position, contacts);
		holder.mNameTv.setText(contacts.name);

		// A fresh listener is attached on each bind so it captures this row's contact, not the one
		// the recycled view showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckItem(contacts);
			}
		});

		return view;
	}

	private class ViewHolder {
		TextView mAlphabetTv;		// Index letters
		TextView mNameTv;			// Name
		ImageView photo;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		int i = 0;
		// Linear scan comparing the first sortKey char with the section as a char code, so 'B'
		// (66) matches "Ben" but not "ben". It returns -1 when no row matches.
		for (int count = this.getCount(); i < count; i++) {
			char firstChar = this.getItem(i).sortKey.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Show the index letter only on the first item of each letter group.
	 *
	 * @param textView TextView showing
	 * @param position position
	 * @param contacts contact
	 */
	private void showAlphabetIndex(TextView textView, int position, Contact contacts) {
		if (textView != null && position >= 0 && contacts != null) {
			String curAlphabet = this.getAlphabet(contacts.sortKey);
			// The first row always shows its header; each later row hides it when its letter
			// equals the previous row's, so keys "Anna", "Amy", "Ben" show A, nothing, B.
			if (position > 0) {
				Contact preContacts = this.getItem(position - 1);
				String preAlphabet = this.getAlphabet(preContacts.sortKey);
				if (curAlphabet.equals(preAlphabet)) {
					// The text is set even while hidden, so the view holds the right letter if it
					// is reused.
					textView.setVisibility(View.GONE);
					textView.setText(curAlphabet);
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(curAlphabet);
				}
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setText(curAlphabet);
			}
		}
	}

	/**
	 * Maps the first char of a key to one index letter: A–Z are kept, a–z are upper-cased, and
	 * null, empty or any other first char fall into "#".
	 */
	private String getAlphabet(String text) {
		String itemAlphabet;
		if (text == null || text.length() <= 0) {
			itemAlphabet = String.valueOf('#');
		} else {
			char head = text.charAt(0);
			if(head >= 65 && head <= 90) {    // Capital letters
		    	itemAlphabet = String.valueOf(head);
		    } else if (head >= 97 && head <= 122) {	// Lowercase letters, which convert uppercase letters
		    	// Adding 65 and subtracting 97 shifts a lowercase code down by 32, so 'm' (109)
		    	// becomes 77, which is 'M'.
		    	itemAlphabet = String.valueOf((char)(head + 65 - 97));
		    } else {
		    	itemAlphabet = String.valueOf('#');
		    }
		}
		return itemAlphabet;
	}
	
	/**
	 * The tap is silently dropped when the contact is null or no listener has been set.
	 */
	private void onCheckItem(Contact contacts) {
		if (contacts != null) {
			if (mOnContactsAdapter != null) {
				mOnContactsAdapter.onCheckItem(contacts);
			}
		}
	}
}

/*
 * Lists patients with a letter header above the first row of each initial, a photo and a name, and
 * forwards row clicks to a registered listener. Headers come from comparing each row's sortKey
 * initial with the previous row's, so the data is expected to be sorted by sortKey already.
 * getPositionForSection lets an index bar jump to the first row whose sortKey starts with a given
 * character code.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;
import com.dorvivan.yiyuntong.R;

public class PatientListAdapter extends CommonListAdapter<PatientModel> implements SectionIndexer {
	private Context mContext;
	private OnPatientListAdapter mOnPatientListAdapter;

	public PatientListAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setPatientListAdapter(OnPatientListAdapter onPatientListAdapter) {
		this.mOnPatientListAdapter = onPatientListAdapter;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final PatientModel contacts = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			vh.mAlphabetTv = (TextView) view.findViewById(R.id.catalog);
			vh.mNameTv = (TextView) view.findViewById(R.id.name);
			vh.photo = (ImageView) view.findViewById(R.id.photo);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		showAlphabetIndex(vh.mAlphabetTv, position, contacts);
		
		ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/"+contacts.img,vh.photo);
		vh.mNameTv.setText(contacts.username);
		
		// A new listener is attached on every bind so a recycled row reports the contact it now
		// shows, not the one it was inflated for.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCheckItem(contacts);
				
			}
		});
		
		return view;
	}
	
	class ViewHolder {
		TextView mAlphabetTv;
		TextView mNameTv;
		ImageView photo;
		TextView mSex;
		TextView mAge;
	}
	
	/**
	 * Shows the header only on row 0 or when the letter differs from the row above; sortKeys anna,
	 * alex, bob give A, hidden, B.
	 */
	private void showAlphabetIndex(TextView textView, int position, PatientModel contacts) {
		if (textView != null && position >= 0 && contacts != null) {
			String curAlphabet = getAlphabet(contacts.sortKey);
			if (position > 0) {
				PatientModel preContacts = getItem(position-1);
				String preAlphabet = getAlphabet(preContacts.sortKey);
				if (curAlphabet.equals(preAlphabet)) {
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
	 * Maps the first character to an upper-case letter, or '#' for null, empty or non-letter keys;
	 * lower case is shifted by 'A' - 'a' (-32), so 'c' (99) becomes 'C' (67).
	 */
	private String getAlphabet(String str) {
		String alphabet = null;
		if (str != null && str.length() > 0) {
			char first = str.charAt(0);
			if (first >= 'A' && first <= 'Z') {
				alphabet = String.valueOf(first);
			} else if (first >= 'a' && first <= 'z') {
				alphabet = String.valueOf((char) (first + ('A' - 'a')));
			} else {
				alphabet = String.valueOf('#');
			}
		} else {
			alphabet = String.valueOf('#');
		}
		
		return alphabet;
	}
	
	private void onCheckItem(PatientModel contacts) {
		// Clicks are dropped until setPatientListAdapter has registered a listener.
		if (contacts != null && mOnPatientListAdapter != null) {
			mOnPatientListAdapter.onCheckItem(contacts);
		}
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		
		// A linear scan returning the first match or -1; the comparison is by exact char code, so
		// section 66 matches a sortKey starting with 'B' but not 'b', and each sortKey must be
		// non-empty.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			PatientModel contacts = getItem(i);
			char firstChar = contacts.sortKey.charAt(0);
			if (firstChar == sectionIndex)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	public interface OnPatientListAdapter{
		void onCheckItem(PatientModel contacts);
		void onAddContactsSelected(PatientModel contacts);
		void onRemoveContactsSelected(PatientModel contacts);
		void onContactsRefreshView();
	}

}

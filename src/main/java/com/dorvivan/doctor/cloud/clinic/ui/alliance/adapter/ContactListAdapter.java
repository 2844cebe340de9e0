/*
 * Binds ContactsModel entries into a selectable contact list grouped by letter. It implements
 * SectionIndexer so an alphabet selector can jump to a group. sortByName fills each entry's
 * missing sec from the pinyin of doctor_name and orders the list by it. setListData records the
 * first index of each sec run in sectionsPos and replaces dataSource. getView shows a letter
 * header whenever sec differs from the previous row, and its check box writes back into the
 * model's isChecked.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.ContactsModel;
import com.dorvivan.doctor.cloud.clinic.utils.PinyinController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.SideSelector;
import com.dorvivan.yiyuntong.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ContactListAdapter extends CommonListAdapter<ContactsModel>
		implements SectionIndexer {

	private Context mContext = DoctorApplication.getInstance()
			.getApplicationContext();
	ViewHolder vh;
	/**
	 * Maps a section string such as "B" to the index of its first row. Only setListData fills it.
	 */
	private Map<String, Integer> sectionsPos = new HashMap<String, Integer>(0);

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.invite_member_list_item, null);
			vh.alphaView = (TextView) convertView
					.findViewById(R.id.alphabet_text_view);
			vh.btnChoose = (CheckBox) convertView.findViewById(R.id.btnCheck);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.tvUserName = (TextView) convertView
					.findViewById(R.id.member_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ContactsModel contactModel = dataSource.get(position);
		// Both branches call equals on sec, so every entry needs a non-null sec. For secs A, A, B,
		// headers appear at positions 0 and 2.
		if (position == 0) {
			vh.alphaView.setVisibility(View.VISIBLE);
			vh.alphaView.setText(getAlphabet(contactModel.sec));
		} else {
			ContactsModel preModel = dataSource.get(position - 1);
			if (contactModel.sec.equals(preModel.sec)) {
				vh.alphaView.setVisibility(View.GONE);
			} else {
				vh.alphaView.setVisibility(View.VISIBLE);
				vh.alphaView.setText(getAlphabet(contactModel.sec));
			}
		}
		// When img is empty, any pending load for this recycled avatar is cancelled first.
		// Otherwise an earlier, slower request could overwrite the default avatar.
		if(!StringUtils.isEmpty(contactModel.img))
			ImageLoader.getInstance().displayImage(
					"http://img.example/v1/tfs/" + contactModel.img,vh.ivAvatar,
					Utils.getImageOptions(R.drawable.default_avatar));
		else {
			ImageLoader.getInstance().cancelDisplayTask(vh.ivAvatar);
			vh.ivAvatar.setImageResource(R.drawable.default_avatar);
		}
		vh.tvUserName.setText(contactModel.doctor_name);
		
		// The listener is replaced before setChecked runs. Any change that setChecked causes
		// therefore writes into this row's own model, not the model the recycled row showed last,
		// and notifyDataSetChanged then rebinds the visible rows.
		vh.btnChoose.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				contactModel.isChecked = isChecked;
				notifyDataSetChanged();
			}
		});
		vh.btnChoose.setChecked(contactModel.isChecked);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Produces one single-character string for each character in SideSelector.ALPHABET, in the
		// same order.
		String[] chars = new String[SideSelector.ALPHABET.length];
		for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
			chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
		}
		return chars;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// sectionIndex is treated as a character code rather than an array index, so 67 looks up
		// "C". The method returns -1 when no row starts that section.
		Integer pos = sectionsPos.get(String.valueOf((char) sectionIndex));
		return pos != null ? pos : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	/**
	 * Positions index into contactsModels in its given order. A sec that appears in two separate
	 * runs keeps the later index. An empty list clears both the map and the data.
	 */
	public void setListData(List<ContactsModel> contactsModels) {
		// The map is built locally and swapped in just before the data, so sectionsPos and
		// dataSource change together before the single notifyDataSetChanged. Secs A, A, B, B, C
		// give A=0, B=2 and C=4.
		Map<String, Integer> secsPos = new HashMap<String, Integer>(0);
		int size = contactsModels.size();
		for (int i = 0; i < size; i++) {
			ContactsModel contactModel = contactsModels.get(i);
			if (i == 0){
				secsPos.put(contactModel.sec, i);
			}else{
				ContactsModel preModel = contactsModels.get(i-1);
				if(!contactModel.sec.equals(preModel.sec))
					secsPos.put(contactModel.sec, i);
			}
		}
		sectionsPos.clear();
		dataSource.clear();
		sectionsPos.putAll(secsPos);
		dataSource.addAll(contactsModels);
		notifyDataSetChanged();
	}

	public String getAlphabet(String str) {
		// Returns the first character of str if it is an ASCII letter, uppercased, and "#" for
		// anything else. For example, "bob" gives "B", while "3x", "" or null give "#".
		String AlphaBet = "#";
		if (str == null || str.length() <= 0)
			return String.valueOf(AlphaBet);

		char c = str.charAt(0);
		if (c >= 'A' && c <= 'Z')
			return String.valueOf(c);
		if (c >= 'a' && c <= 'z')
			return String.valueOf((char) (c - 'a' + 'A'));
		return String.valueOf(AlphaBet);
	}

	/**
	 * 按name排序
	 * 
	 * @param contactsModels
	 */
	public void sortByName(List<ContactsModel> contactsModels) {
		// A one-element list is not sorted, but its sec is still filled when absent. The pinyin is
		// stored on the model as well.
		if (contactsModels.size() == 1) {
			ContactsModel contactsModel = contactsModels.get(0);
			if (contactsModel.sec == null) {
				contactsModel.pinyin = PinyinController
						.getPinyin(contactsModel.doctor_name);
				contactsModel.sec = String.valueOf(contactsModel.pinyin
						.charAt(0)).toUpperCase();
			}
		} else {
			Collections.sort(contactsModels, new Comparator<ContactsModel>() {
				@Override
				public int compare(ContactsModel contactsModel,
						ContactsModel contactModel1) {

					// The comparator fills pinyin and sec lazily on the entries it compares, and
					// entries that already have a sec keep it. Because Collections.sort is stable,
					// entries with equal sec keep their relative order. An empty list is passed to
					// sort unchanged.
					if (contactsModel.sec == null) {
						contactsModel.pinyin = PinyinController
								.getPinyin(contactsModel.doctor_name);
						contactsModel.sec = String.valueOf(
								contactsModel.pinyin.charAt(0)).toUpperCase();
					}

					if (contactModel1.sec == null) {
						contactModel1.pinyin = PinyinController
								.getPinyin(contactModel1.doctor_name);
						contactModel1.sec = String.valueOf(
								contactModel1.pinyin.charAt(0)).toUpperCase();
					}
					// Comparison is plain String order on sec, so uppercase letters sort A to Z.
					return contactsModel.sec.compareTo(contactModel1.sec);
				}
			});
		}
	}

	class ViewHolder {
		TextView alphaView;
		TextView tvUserName;
		ImageView ivAvatar;
		CheckBox btnChoose;
	}
}

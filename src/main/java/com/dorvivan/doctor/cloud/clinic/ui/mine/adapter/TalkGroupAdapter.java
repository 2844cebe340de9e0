/*
 * Fills one list row per talk group: getView reuses a recycled row through its ViewHolder tag,
 * shows the entry's name and info text and always sets the same group icon. getAlphabet reduces a
 * sort key to one upper-case letter or '#', and showAlphabetIndex uses that letter to show a
 * catalog header only where the letter differs from the previous row's.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.TalkGroupModel;
import com.dorvivan.yiyuntong.R;

public class TalkGroupAdapter extends CommonListAdapter<TalkGroupModel.Data>{
	private Context context;
	public TalkGroupAdapter(Context context){
		this.context=context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated and its child views are looked up once; the holder is stored as
		// the tag so a recycled row skips the findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.replay_content);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.ivAvatar);
			vh.mAlphabetTv = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TalkGroupModel.Data model = dataSource.get(position);
		// A null name or info becomes an empty string, which also clears text left over from the
		// row's previous use.
		vh.tvName.setText(model.name == null ? "" : model.name
				.toString());
		vh.tvContent.setText(model.info == null ? ""
				: model.info.toString());
		vh.ivImg.setImageResource(R.drawable.groups_icon);
		return convertView;
	}
	private void showAlphabetIndex(TextView textView, int position,
			TalkGroupModel.Data model) {
		if (textView == null || position < 0 || null == model) {
			return;
		}
		String curAlphabet = getAlphabet(model.sortKey);
		// Compares with the row above: sort keys "Li" then "liu" both give L, so the second row
		// hides its header, while position 0 always shows one.
		if (position > 0) {
			TalkGroupModel.Data preContacts = getItem(position - 1);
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
	/**
	 * Maps the first character of the key: A to Z stay as they are, a to z are shifted to upper
	 * case ('b' gives "B"), and any other character, or a null or empty key, gives "#".
	 */
	private String getAlphabet(String str) {
		String alphabet = null;
		if (str != null && str.length() > 0) {
			char c = str.charAt(0);
			if (c >= 'A' && c <= 'Z') {
				alphabet = String.valueOf(c);
			} else if (c >= 'a' && c <= 'z') {
				alphabet = String.valueOf((char) (c + 'A' - 'a'));
			} else {
				alphabet = String.valueOf('#');
			}
		} else {
			alphabet = String.valueOf('#');
		}
		return alphabet;
	}
	class ViewHolder{
		private TextView tvName;
		private TextView tvContent;
		private ImageView ivImg;
		TextView mAlphabetTv;
	}
}

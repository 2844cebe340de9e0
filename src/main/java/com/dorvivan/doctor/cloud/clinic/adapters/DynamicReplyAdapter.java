/*
 * Shows the replies on a post, each row with a rounded avatar, a colored header and the reply
 * text. The header is built as HTML, with the name in one color and the hospital and department in
 * another, each preceded by " | " when present. Avatars load asynchronously through the shared
 * BitmapUtils. A loaded image is applied only if the row has not started a newer load.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class DynamicReplyAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicModel.Data.Reply> replyList;
	private BitmapUtils bUtils;
	private LayoutInflater inflater;

	public DynamicReplyAdapter(Context context, List<DynamicModel.Data.Reply> replyList, BitmapUtils bUtils) {
		super();
		this.context = context;
		// Kept by reference; getCount and getView read it live.
		this.replyList = replyList;
		this.bUtils = bUtils;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamicreply, null);
			vh.userImg = (RoundedImageView) convertView.findViewById(R.id.dynamicReply_userImg);
			vh.userName = (TextView) convertView.findViewById(R.id.dynamicReply_userName);
			vh.content = (TextView) convertView.findViewById(R.id.dynamicReply_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		DynamicModel.Data.Reply reply = replyList.get(position);
		// Missing fields become empty strings, which keeps "null" out of the header and reply text
		// and lets the equals checks below run; a null img still requests the bare image prefix.
		String img = reply.img == null ? "" : reply.img;
		String name = reply.name == null ? "" : reply.name;
		String hos_name = reply.hos_name == null ? "" : reply.hos_name;
		String dep_name = reply.dep_name == null ? "" : reply.dep_name;
		String content = reply.content == null ? "" : reply.content;
		String depName = "";
		String hosName = "";
		// Each part gets its own separator, e.g. name N, hospital H and department D give "N | H |
		// D", while with only D it is "N | D".
		if (!dep_name.equals("")) {
			depName = " | " + dep_name;
		}
		if (!hos_name.equals("")) {
			hosName = " | " + hos_name;
		}
		// Html.fromHtml turns the two font tags into color spans, so name and affiliation keep
		// different colors within one TextView.
		vh.userName.setText(Html.fromHtml("<font color=#5477a7>" + name + "</font>"
				+ "<font color=#798b9a>" + hosName + depName + "</font>"));

		vh.content.setText(content);
		// The load targets a throwaway ImageView, which the row's avatar keeps as its tag: only the
		// row's latest load writes into it, its bitmap or, on failure, the load-failed image.
		ImageView image=new ImageView(context);
		vh.userImg.setTag(image);
		// Fixed image host prefix plus the stored image path.
		bUtils.display(image, "http://img.clinic-cloud.example/v1/tfs/" + img, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String arg1, Drawable drawable) {
				// Reference comparison against the tag set just above; once a recycled row has
				// started another load, this result is dropped.
				if (vh.userImg.getTag() == container) {
					vh.userImg.setImageDrawable(drawable);
				}
			}

			@Override
			public void onLoadCompleted(View container, String arg1, Bitmap bit, BitmapDisplayConfig arg3,
					BitmapLoadFrom arg4) {
				if (vh.userImg.getTag() == container) {
					vh.userImg.setImageBitmap(bit);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views, looked up once per inflated row and stored as its tag.
	 */
	class ViewHolder {
		/*动态评论数据展现区(界面)*/
		RoundedImageView userImg; // 评论用户的头像
		TextView userName; // 名字
		TextView content;	//评论内容
	}
}

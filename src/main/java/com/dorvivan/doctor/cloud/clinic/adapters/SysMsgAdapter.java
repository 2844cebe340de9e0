/*
 * Shows system messages, each a map of fields, as swipeable list rows, and forwards row actions to
 * a callback supplied by the host. getView fills each row from the map's create_time and
 * msg_contents entries, shows the agree and refuse buttons only for operation types "1" and "2",
 * and rebinds the delete, agree and refuse clicks so they report the row's current position. A
 * touch listener on each row's horizontal scroll view opens the row on a left swipe and closes it
 * on a right one, and the adapter remembers the last opened row so that opening another one closes
 * it.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.Map;

public class SysMsgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, Object>> msgList;
	/**
	 * Scroll view of the row most recently opened by a left swipe, shared by all rows so that
	 * opening a different row can scroll this one back to its start.
	 */
	private HorizontalScrollView oldHScroll;
	/**
	 * Width applied to every row's content layout in getView.
	 */
	private int width;
	private AdapterCallBack callBack;

	public SysMsgAdapter(Context context,
			ArrayList<Map<String, Object>> msgList, int width,
			AdapterCallBack callBack) {
		this.context = context;
		this.msgList = msgList;
		this.callBack = callBack;
		this.width = width;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A new row has its child views looked up once and stored as the tag; a recycled row reads
		// that holder back, so all its contents and listeners are set again below.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sys_msg_fragment, null);
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.sysMsgFragment_imageView);
			vh.msgTV = (TextView) convertView
					.findViewById(R.id.sysMsgFragment_msgTV);
			vh.timeTV = (TextView) convertView
					.findViewById(R.id.sysMsgFragment_timeTV);
			vh.hScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.sysMsgFragment_hscrollView);
			vh.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.sysMsgFragment_relativeLayout);
			vh.optionLayout = (RelativeLayout) convertView
					.findViewById(R.id.sysMsgFragment_optionLayout);
			vh.refuseBtn = (Button) convertView
					.findViewById(R.id.sysMsgFragment_refuseBtn);
			vh.agreeBtn = (Button) convertView
					.findViewById(R.id.sysMsgFragment_agreeBtn);
			vh.del = (TextView) convertView
					.findViewById(R.id.sysMsgFragment_del);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = msgList.get(position);
		// A missing create_time or msg_id becomes an empty string; the casts expect String values
		// and throw on any other type.
		String create_time = ((String) (map.get("create_time") == null ? ""
				: map.get("create_time")));
		String msgId = (String) (map.get("msg_id") == null ? "" : map
				.get("msg_id"));
		String operateType = "";// 操作类型
		String msgAlert = "";// 消息
		// msg_contents is expected to hold a string-to-string map; when it is absent, operateType
		// and msgAlert stay empty, which hides the option buttons and blanks the message text.
		@SuppressWarnings("unchecked")
		Map<String, String> contentMap = (Map<String, String>) map
				.get("msg_contents");
		if (contentMap != null && !contentMap.equals("")) {
			operateType = contentMap.get("operateType");// 操作类型
			msgAlert = contentMap.get("msgAlert");
			String dId = contentMap.get("dId");// 医生id
			String opId = contentMap.get("opId");// 操作人id
			String unionId = contentMap.get("union_id");// 共同就诊人id
		}
		Log.i("info", "operateType==>" + operateType);
		if (operateType != null
				&& (operateType.equals("1") || operateType.equals("2")))
			vh.optionLayout.setVisibility(View.VISIBLE);
		else
			vh.optionLayout.setVisibility(View.GONE);
		vh.msgTV.setText(msgAlert);
		vh.timeTV.setText(create_time);

		// Listeners are set again on every bind because rows are recycled; each one captures this
		// bind's final position, so a reused row never reports the index it had before.
		vh.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callBack.delItem(position);
			}
		});

		// operateType is copied to a final local so the click listeners can read it. Refuse passes
		// "2" and agree passes "1" as onOption's last argument, with the type as an int; any other
		// type skips onOption, and both buttons then ask the callback to delete the row.
		final String type = operateType;
		vh.refuseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(type)) {
					callBack.onOption(position, 1, "2");
				} else if ("2".equals(type)) {
					callBack.onOption(position, 2, "2");
				}
				callBack.delItem(position);
			}
		});
		vh.agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(type)) {
					callBack.onOption(position, 1, "1");
				} else if ("2".equals(type)) {
					callBack.onOption(position, 2, "1");
				}
				callBack.delItem(position);
			}
		});
		// The cast requires the content layout's parent to be a LinearLayout; the row content is
		// set to the adapter's width and to wrap its height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.relativeLayout
				.getLayoutParams();

		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 设置当前控件布局的高度
		params.width = this.width;// 设置当前控件布局的宽度

		vh.relativeLayout.setLayoutParams(params);

		vh.hScrollView.setOnTouchListener(new View.OnTouchListener() {
			float startx;
			float offsetx;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the start and the end of a gesture matter here: ACTION_DOWN records the x
				// position and ACTION_UP compares against it, so a move of 20 pixels or less
				// counts as neither swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					offsetx = event.getX() - startx;
					// A left swipe scrolls to x 1000, which the scroll view clamps to its end,
					// then closes the previously opened row if it is a different view and records
					// this one as open.
					if (Math.abs(offsetx) > 20 && offsetx < 0) {
						// 向左滚动的时候实现功能
						vh.hScrollView.scrollTo(1000, 0);
						if (oldHScroll != null
								&& !oldHScroll.equals(vh.hScrollView))
							oldHScroll.scrollTo(0, 0);
						oldHScroll = vh.hScrollView;
					}
					if (Math.abs(offsetx) > 20 && offsetx > 0) {
						// 向右滚动的时候实现功能
						vh.hScrollView.scrollTo(0, 0);
					}
					break;
				}
				// Returning false leaves the event to the scroll view as well, so it still follows
				// the finger during the gesture.
				return false;
			}
		});
		return convertView;
	}

	class ViewHolder {
		HorizontalScrollView hScrollView;
		TextView msgTV;
		ImageView imageView;
		TextView timeTV;
		RelativeLayout relativeLayout;
		RelativeLayout optionLayout;
		Button refuseBtn;
		Button agreeBtn;
		TextView del;
	}
}

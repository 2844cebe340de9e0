/*
 * Shows the finished video consultations passed in by the caller, and hides the list when there
 * are none.
 */
package com.dorvivan.doctor.cloud.clinic.ui.home.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivan.doctor.cloud.clinic.adapters.VideoHistoryAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.model.VideoDataModel;
import com.dorvivan.yiyuntong.R;

import java.util.List;

public class VideoHistoryFragment extends BaseFragment {
	private VideoHistoryAdapter adapter;
	/**
	 * Stored as given, without a copy; it is null when the fragment is built through the
	 * no-argument constructor.
	 */
	private List<VideoDataModel.VideoData> datas;
	private ListView lvHistory;

	/**
	 * Used when the system rebuilds the screen; the list is then hidden, as for null data.
	 */
	public VideoHistoryFragment() {
		this(null);
	}

	/**
	 * VideoFragment passes its model's old data here, which is null before its first success
	 * reply.
	 */
	public VideoHistoryFragment(List<VideoDataModel.VideoData> datas) {
		this.datas = datas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.video_history);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.finish_video);
		lvHistory = (ListView) view.findViewById(R.id.lvHistory);

		// Null and empty lists take the same path: the list view is hidden and no adapter is set.
		if (datas == null || datas.size() == 0) {
			lvHistory.setVisibility(View.GONE);
		} else {
			adapter = new VideoHistoryAdapter(getActivity(), datas);
			lvHistory.setAdapter(adapter);
		}
	}
}

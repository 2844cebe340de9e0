/*
 * Shows one detail screen for either a dynamic or an activity, chosen by the integer "type"
 * argument. A value of 2 selects the activity layout and title, and any other value selects the
 * dynamic ones. onCreateView reads type and picks the layouts before the base class builds the
 * view. onViewCreated then reads the same field to set the title and turns the right action-bar
 * button into a visible share button.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.adapter.PublishAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

public class DynamicActivityDetailFragment extends BaseFragment {

	private PublishAdapter mAdapter;
	private boolean isLoading;
	private XListView mListView;
	private TextView tvNoContent;
	private View llLoading;
	/**
	 * Set once in onCreateView and read again in onViewCreated, so the layout and the title always
	 * agree on the same kind.
	 */
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout ids are handed to createContentView before super.onCreateView builds and
		// returns the view. type comes from the arguments' "type", 0 without them.
		type = getArguments() == null ? 0 : getArguments().getInt("type");
		if(type==2){
			createContentView(R.layout.actionbar,
					R.layout.fragment_dynamic_activity_detail);
		}else{
			createContentView(R.layout.actionbar,
					R.layout.fragment_dynamic_detail);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The dynamic title is the default and is replaced only for type 2; type 0, or no
		// arguments at all, keeps it.
		tvTitle.setText(R.string.dynamic_detail);
		if(type==2){
			tvTitle.setText(R.string.activity_detail);
		}
		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarRight.setText(R.string.share);
	}

	private void loadData(String itemId) {
		new RequestParams();
		if (isLoading) {
			llLoading.setVisibility(View.GONE);
		} else {
			llLoading.setVisibility(View.VISIBLE);
		}
	}
}

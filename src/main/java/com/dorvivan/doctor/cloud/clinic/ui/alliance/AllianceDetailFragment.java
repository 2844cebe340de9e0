/*
 * Shows one group's details in a four-page pager: profile, posts, activities and members. The
 * group id from the arguments is sent with the account id in one request. The first row of the
 * reply fills model, groupId and is_join, and only then does init build the pages. resetTab keeps
 * the underline, the tab colours and the publish button in step with the current page. The publish
 * button starts an editor whose result code reloads the matching page. selectTab and resumePage
 * are static, so every instance shares them.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.adapters.CustomFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.PublishDynamic;
import com.dorvivan.doctor.cloud.clinic.ui.mine.ActiveFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.DynamicFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医盟详情页
 */
@SuppressLint("InflateParams")
public class AllianceDetailFragment extends BaseFragment {
	/**
	 * Stored under the key "alliaceId"; newInstance and onCreateView must use the same key.
	 */
	private String allianceId;

	/**
	 * 医盟成员界面分组id
	 */
	private String groupId;
	/**
	 * 是否加入，1加入，0未加入
	 */
	private String is_join;

	@ViewInject(R.id.tab_line)
	ImageView ivTabLine;
	@ViewInject(R.id.alliance_detail_viewPager)
	ViewPager mViewPager;
	@ViewInject(R.id.tab_alliance_profile)
	TextView tvAllianceProfile;
	@ViewInject(R.id.tab_alliance_dynamic)
	TextView tvAllianceDynamic;
	@ViewInject(R.id.tab_alliance_activity)
	TextView tvAllianceActivity;
	@ViewInject(R.id.tab_alliance_member)
	TextView tvAllianceMember;

	/** 动态界面是否刷新 */
	public static int resumePage = -1;

	/**
	 * Layout params of the underline, fetched once in onViewCreated and changed in place by each
	 * resetTab call.
	 */
	private FrameLayout.LayoutParams flp;

	/** 选择的Tab */
	public static int selectTab = 0;
	/**
	 * Underline width: a quarter of the screen width less 80 px.
	 */
	private int widthLine;
	private int widthScreen1_4;// 用来记录屏幕的1/4
	/**
	 * Set only when the detail reply succeeds; init and onClick read it, so both depend on that
	 * reply.
	 */
	private AllianceModel model;

	private MyViewPagerAdapter viewPagerAdapter;

	public static AllianceDetailFragment newInstance(String allianceId) {
		AllianceDetailFragment content = new AllianceDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("alliaceId", allianceId);
		content.setArguments(bundle);
		// Resets the shared selected tab, so a new detail screen opens on the profile page.
		selectTab = 0;
		return content;
	}

	private class MyViewPagerAdapter extends CustomFragmentAdapter {

		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm, fragments);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_alliance_detail);
		allianceId = getArguments().getString("alliaceId");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// resetTab, reached through init once data arrives, reads flp and the widths that the next
		// lines set.
		loadData(allianceId);
		tvTitle.setText(R.string.alliance_detail_page);
		/** 获得mTabLine组件的LayoutParams对象 **/
		flp = (FrameLayout.LayoutParams) ivTabLine.getLayoutParams();
		/** 初始化Tab动画 **/
		initTabLine(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 动态界面刷新
		if (resumePage != -1) {
			// When resumePage holds a page index, setting the adapter again rebinds the pages and
			// the pager jumps there. Putting it back to -1 makes each request act once.
			mViewPager.setAdapter(viewPagerAdapter);
			mViewPager.setCurrentItem(resumePage);
			resumePage = -1;
		}
	}

	/**
	 * 加载医盟详情数据
	 * 
	 * @param union_id
	 */
	public void loadData(String union_id) {
		// 初始化RequestParams对象
		RequestParams params = new RequestParams();
		params.put("cmd", "0205");
		params.put("doctor_id", PrefController.getAccount().id);
		// The same command the list screen uses, narrowed here by union_id; page is sent empty.
		params.put("union_id", union_id);
		params.put("page", "");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			public void onFinish() {
				super.onFinish();
			};

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				if (getActivity() == null || response == null || response.toString().isEmpty()) {
					return;
				}
				// errcode "0" marks success; any other code only shows the server message.
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("data");
					if (data != null && data.length() > 0) {
						// Only the first element of data is used.
						model = gson.fromJson(data.optJSONObject(0).toString(), AllianceModel.class);
						// 如果 is_join 等于1 则 当前登陆用户属于该集团
						groupId = data.optJSONObject(0).optString("group_id");
						is_join = model.is_join;
						// Pages are built only here, so after a failed or empty reply the pager
						// stays empty and model stays null.
						init();
					}
				} else {
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvActionBarRight) {
			// The tag is the page index resetTab stored when it showed the button, so only 1 or 2
			// reach this switch.
			int position = (Integer) v.getTag();
			switch (position) {
			case 1:
				Intent intent = new Intent(getActivity(), PublishDynamic.class);
				intent.putExtra("union_id", allianceId);
				intent.putExtra("master_id", model.master_id);
				intent.putExtra("is_admin", model.is_admin);
				// Request 2000, answered with result 2001, reloads the posts page in
				// onActivityResult.
				startActivityForResult(intent, 2000);
				break;
			case 2:
				Intent intentLecture = new Intent(getActivity(),
						PublishActivityFragment.class);
				intentLecture.putExtra("union_id", allianceId);
				intentLecture.putExtra("master_id", model.master_id);
				intentLecture.putExtra("is_admin", model.is_admin);
				// Request 3000 pairs with result 3001, which reloads the activities page.
				startActivityForResult(intentLecture, 3000);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * initialization viewPager
	 */
	private void init() {

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// The profile page gets model and groupId through arguments; the other three pages get
		// their values through constructors.
		AllianceProfileFragment apf = new AllianceProfileFragment();
		Bundle args = new Bundle();
		args.putSerializable("model", model);
		args.putString("groupId", groupId);
		apf.setArguments(args);
		list.add(apf);
		list.add(new DynamicFragment(allianceId, model.is_admin));
		list.add(new ActiveFragment(allianceId, model.is_admin));
		list.add(new MemberFragment(allianceId, is_join, model.master_id));
		viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), list);
		mViewPager.dispatchDisplayHint(1);
		mViewPager.setAdapter(viewPagerAdapter);
		// Restores the shared selectTab, which newInstance sets to 0 and the page listener
		// updates.
		resetTab(selectTab);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Kept in a static field, so a later init in the same process returns to this
				// page.
				selectTab = position;
				resetTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffPx) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000 && resultCode == 2001) {
			// Setting the same adapter again makes the pager rebind its pages so the new post can
			// show; page 1 is the posts tab.
			mViewPager.setAdapter(viewPagerAdapter);
			mViewPager.setCurrentItem(1);
			Log.i("info", "2000000000000000000000");
		}

		// 演讲发布界面刷新
		if (requestCode == 3000 && resultCode == 3001) {
			mViewPager.setAdapter(viewPagerAdapter);
			// Page 2 is the activities tab, reloaded the same way.
			mViewPager.setCurrentItem(2);
		}
	}

	/**
	 * 初始化标签页动画
	 */
	private void initTabLine(int position) {
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Each of the four tabs takes a quarter of the width; on a 1080 px screen that is 270 px.
		widthScreen1_4 = displayMetrics.widthPixels / 4;

		/* 设置下划线的宽度 */
		widthLine = widthScreen1_4 - 80;
		resetTab(position);
	}

	/**
	 * 更新标签页信息
	 * 
	 * @param position
	 *            标签页
	 */
	private void resetTab(int position) {

		// 是集团成员，未加入时不显示右侧按钮
		if ((position == 1 || position == 2) && "1".equals(is_join)) {
			// The button shows only on pages 1 and 2 and only when is_join is "1". Before the
			// reply arrives is_join is null, so the button stays hidden.
			tvActionBarRight.setVisibility(View.VISIBLE);
			tvActionBarRight.setText("发布");
			tvActionBarRight.setTag(position);

		} else {
			tvActionBarRight.setVisibility(View.INVISIBLE);
		}

		flp.width = widthLine;
		// The line sits 40 px in from its quarter's left edge: with 270 px quarters, page 2 gives
		// a margin of 580 and a width of 190.
		flp.leftMargin = widthScreen1_4 * position + 40;
		ivTabLine.setLayoutParams(flp);

		Resources resources = getResources();
		// All four labels are reset first, and then only the current one is darkened.
		tvAllianceProfile.setTextColor(resources.getColor(R.color.text_color));
		tvAllianceDynamic.setTextColor(resources.getColor(R.color.text_color));
		tvAllianceActivity.setTextColor(resources.getColor(R.color.text_color));
		tvAllianceMember.setTextColor(resources.getColor(R.color.text_color));

		if (position == 0)
			tvAllianceProfile.setTextColor(resources.getColor(R.color.black_1a));
		else if (position == 1)
			tvAllianceDynamic.setTextColor(resources.getColor(R.color.black_1a));
		else if (position == 2)
			tvAllianceActivity.setTextColor(resources.getColor(R.color.black_1a));
		else if (position == 3)
			tvAllianceMember.setTextColor(resources.getColor(R.color.black_1a));
	}

	@OnClick(value = R.id.tab_alliance_profile)
	private void profile(View view) {
		// The tab handlers update the header at once; the page listener also calls resetTab when
		// the page actually changes.
		resetTab(0);
		mViewPager.setCurrentItem(0);
	}

	@OnClick(value = R.id.tab_alliance_dynamic)
	private void dynamic(View view) {
		resetTab(1);
		mViewPager.setCurrentItem(1);
	}

	@OnClick(value = R.id.tab_alliance_activity)
	private void activity(View view) {
		resetTab(2);
		mViewPager.setCurrentItem(2);
	}

	@OnClick(value = R.id.tab_alliance_member)
	private void member(View view) {
		resetTab(3);
		mViewPager.setCurrentItem(3);
	}
}

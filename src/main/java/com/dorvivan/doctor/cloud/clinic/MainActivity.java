/*
 * Main screen: five bottom tabs held in a FragmentTabHost, each tab tied to a fragment class
 * created by the host. The back key works in two ways. When the fragment back stack is empty, a
 * second press within two seconds closes the activity. Otherwise the press goes to the current
 * fragment if it implements BackPressedListener, or pops the stack, and only while canBack is
 * true. onResume and onPause pass lifecycle events to JPush and Umeng analytics.
 */
package com.dorvivan.doctor.cloud.clinic;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceFragment;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.HomeFragment;
import com.dorvivan.doctor.cloud.clinic.ui.message.MessageFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.PersonalFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientFragment;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The same layout is also set directly in onCreate.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

	/**
	 * While false, back presses with entries on the back stack are ignored entirely. An empty
	 * stack still uses the exit logic.
	 */
	public boolean canBack = true;

	public FragmentTabHost mTabHost;
	/**
	 * Rebuilt on every back press rather than reused.
	 */
	private FragmentController fController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the intent that first launched the
		// activity.
		setIntent(intent);
	}

	private void initTabBar() {

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// setup must run before any addTab. Tab fragments are placed in R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

		// The order of the addTab calls is the left-to-right tab order. The tag strings identify
		// each tab, and no arguments Bundle is passed.
		mTabHost.addTab(
				mTabHost.newTabSpec("dynamic").setIndicator(
						getIndicator(tabWidget, R.drawable.item_dynamic,
								getString(R.string.item_dynamic))),
				HomeFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("patient").setIndicator(
						getIndicator(tabWidget, R.drawable.item_patient,
								getString(R.string.item_patient))),
				PatientFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("alliance").setIndicator(
						getIndicator(tabWidget, R.drawable.item_alliance,
								getString(R.string.item_alliance))),
				AllianceFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("msg").setIndicator(
						getIndicator(tabWidget, R.drawable.item_msg, getString(R.string.item_msg))),
				MessageFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("mine").setIndicator(
						getIndicator(tabWidget, R.drawable.item_mine,
								getString(R.string.item_mine))), PersonalFragment.class,
				null);

	}

	private View getIndicator(TabWidget tabWidget, int resid, String text) {
		// Inflated with attachToRoot false so the layout params come from tabWidget while the host
		// attaches the view itself.
		View tabIndicator = getLayoutInflater().inflate(R.layout.tab, tabWidget, false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.tabBarTitle);
		// Sets the icon as the top drawable, above the title text.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resid), null,
				null);
		tv.setText(text);
		return tabIndicator;
	}

	/**
	 * Starts at 0, so the first press always shows the toast, since now minus 0 is far over 2000.
	 */
	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		fController = new FragmentController(MainActivity.this);
		// With an empty stack, presses 1500 ms apart close the activity. Presses 2500 ms apart
		// only show the toast again and reset exitTime.
		if (fController.fm().getBackStackEntryCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToast("再按一下返回键退出程序！");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			if (canBack) {
				// If this fragment implements BackPressedListener, it alone handles the press and
				// the stack is not popped here.
				Fragment fragment = fController.fragment();
				if (fragment instanceof BackPressedListener) {
					BackPressedListener listener = (BackPressedListener) fragment;
					listener.onBackPressed();
				} else {
					super.onBackPressed();
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Does not call super, so no instance state is saved
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each SDK call here is paired with its onPause call below.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

}

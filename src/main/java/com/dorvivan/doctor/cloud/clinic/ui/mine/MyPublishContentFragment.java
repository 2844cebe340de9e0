/*
 * Shows three pages in a ViewPager (own posts, alliance posts, alliance activities) under three
 * tab labels and a sliding underline. A tab click and a page swipe both go through resetTab, which
 * moves the underline into the chosen third of the screen and marks that label selected.
 * initTabLine has to run before any resetTab call, because it computes the widths resetTab uses.
 * newInstance stores its argument under "fid".
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dorvivan.doctor.cloud.clinic.adapters.CustomFragmentAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;

/**
 * 我的发布内容fragment
 */
public class MyPublishContentFragment extends BaseFragment {
    @ViewInject(R.id.publish_viewPager)
    ViewPager mViewPager;
    @ViewInject(R.id.tab_line)
    ImageView ivTabLine;
    @ViewInject(R.id.tab_own_dynamic)
    TextView tvOwnDynamic;
    @ViewInject(R.id.tab_alliance_dynamic)
    TextView tvAllianceDynamic;
    @ViewInject(R.id.tab_alliance_act)
    TextView tvAllianceAct;

    /**
     * Width of one tab in pixels: a third of the screen width, from initTabLine.
     */
    private int widthScreen1_3;
    /**
     * The underline is 80 px narrower than a tab, leaving 40 px on each side.
     */
    private int widthLine;

    private MyViewPagerAdapter viewPagerAdapter;

    public static MyPublishContentFragment newInstance(String fid) {
        MyPublishContentFragment fragment = new MyPublishContentFragment();
        Bundle args = new Bundle();
        args.putString("fid", fid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands the action bar layout and the page layout to BaseFragment, which builds the view
        // that super returns.
        createContentView(R.layout.actionbar, R.layout.fragment_my_publish);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(R.string.my_publish);
        // Widths are computed first because init can fire onPageSelected, which calls resetTab.
        initTabLine(0);
        init();
    }

    @OnClick(R.id.tab_own_dynamic)
    private void ownDynamic(View v) {
        resetTab(0);
        // If the page changes, onPageSelected applies the same index again, which has no further
        // effect.
        mViewPager.setCurrentItem(0);
    }

    @OnClick(R.id.tab_alliance_dynamic)
    private void allianceDynamic(View v) {
        resetTab(1);
        mViewPager.setCurrentItem(1);
    }

    @OnClick(R.id.tab_alliance_act)
    private void allianceAct(View v) {
        resetTab(2);
        mViewPager.setCurrentItem(2);
    }

    private void init() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new PersonDynamic());
        fragments.add(new AllianceDynamic());
        fragments.add(new AllianceActivityFragment());
        // Child fragment manager, because the pages live inside this fragment. The list order
        // fixes page indexes 0 to 2, which must match the indexes the tab handlers and resetTab
        // use.
        viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(viewPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs and underline in step when the user swipes instead of tapping.
                resetTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLine(int index) {
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // On a 1080 px wide screen, widthScreen1_3 is 360 and widthLine is 280.
        widthScreen1_3 = displayMetrics.widthPixels / 3;
        widthLine = widthScreen1_3 - 80;
        resetTab(index);
    }

    private void resetTab(int index) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivTabLine.getLayoutParams();
        lp.width = widthLine;
        // For index 2 on that screen, 360 × 2 + 40 = 760, so the line spans 760 to 1040, inside
        // the third tab's 720 to 1080.
        lp.leftMargin = widthScreen1_3 * index + 40;
        ivTabLine.setLayoutParams(lp);

        tvOwnDynamic.setSelected(false);
        tvAllianceDynamic.setSelected(false);
        tvAllianceAct.setSelected(false);

        // Any index other than 0, 1 or 2 still moves the line but leaves all three labels
        // unselected.
        if (index == 0) {
            tvOwnDynamic.setSelected(true);
        } else if (index == 1) {
            tvAllianceDynamic.setSelected(true);
        } else if (index == 2) {
            tvAllianceAct.setSelected(true);
        }
    }

    private class MyViewPagerAdapter extends CustomFragmentAdapter {

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm, fragments);
        }
    }
}

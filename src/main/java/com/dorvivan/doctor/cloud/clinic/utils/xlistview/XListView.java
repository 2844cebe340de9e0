/*
 * ListView that grows a header at position 0 as the user drags down at the top, calling onRefresh
 * if released while it is taller than 60 dp and otherwise collapsing it. A footer calls onLoadMore
 * when tapped or when an upward swipe comes to rest at the end. The list is its own scroll
 * listener and forwards to the caller's listener. Refresh and load-more are flags: once set,
 * neither starts again until the caller ends it with stopRefresh or stopLoadMore. The footer is
 * added on the first setAdapter call.
 */
package com.dorvivan.doctor.cloud.clinic.utils.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivan.yiyuntong.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（位置 0）下拉超过其高度后松开触发 onRefresh；点击底部“查看更多”或滑动到底部时触发 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部增高的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 头部内容高度（dp），与 xlistview_header 一致 */
	private static final int HEADER_HEIGHT_DP = 60;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Holds the caller's listener, because the ListView's own listener slot is taken by this view.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	/**
	 * In pixels; both the release threshold and the height kept while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Makes sure the footer is added only once, however often setAdapter runs.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * -1 means no gesture is being tracked; raw Y is used so the list's own scrolling does not
	 * change the measured delta.
	 */
	private float mLastY = -1;
	/**
	 * Direction of the last non-zero move, checked when scrolling comes to rest.
	 */
	private boolean mLastMoveUp = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls the super setter directly, because the override would only store this view as the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		// ListView 把高度 0 当作未设置而按内容测量，所以头部放进一个包裹内容的容器，高度 0 时不占位置
		LinearLayout headerContainer = new LinearLayout(context);
		// Height 0 at the start, so the header is hidden until pulled.
		headerContainer.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// Not selectable, so the header never becomes the list's selected or clicked item.
		addHeaderView(headerContainer, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Only the content is hidden; the footer row stays in the list with no height.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipped while a load is running, so repeated taps call onLoadMore once.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在调用者添加的 footer 之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While refreshing, the header is left open until stopRefresh closes it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否可以加载更多，可以时显示底部“查看更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any unfinished load, so a load never closed with stopLoadMore no
			// longer blocks the next one.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏底部
	 */
	public void showFooterView(boolean show) {
		mFooterContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 自身需要监听滚动，调用者的监听器由这里转发
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when the first event seen here is not DOWN, so the first MOVE gives a delta
		// of 0 instead of one measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (deltaY != 0) {
				mLastMoveUp = deltaY < 0;
			}
			// Also runs on upward moves while the header is open, so pushing back up shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指拉出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			break;
		// Covers UP, CANCEL and any other action, and ends tracking.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				// E.g. at density 3 the threshold is 180 px, about 324 px of finger travel.
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑动停在底部时加载更多（最后一条数据露出即可：隐藏的底部高度为 0，不会出现在屏幕上）
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastMoveUp && mEnablePullLoad
				&& !mPullLoading && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			// Cleared so that a later idle without a new upward move does not load again.
			mLastMoveUp = false;
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Holds the header at full height with the progress shown until stopRefresh.
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		// Shows "release to refresh" only while the header is past the threshold; setHeaderHeight
		// keeps it from going below 0.
		setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
	}

	private int getHeaderHeight() {
		// Reads the height last set in the layout params, not the measured height.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText("正在刷新...");
		} else if (state == STATE_READY) {
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText("松开刷新数据");
		} else {
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setText("正在加载...");
		} else {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintView.setText("查看更多");
		}
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}

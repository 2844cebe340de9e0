/*
 * Vertical picker that draws adapter views itself, one itemHeight apart around a centre slot,
 * instead of holding them as children. The item height and the width come from measuring every
 * adapter item; onMeasure does this, and onDraw does it again after a data change resets
 * itemHeight to 0. Drags and flings feed pixel deltas into doScroll, which keeps scrollingOffset
 * under about half an item by moving currentItem and notifying listeners. A Scroller drives both
 * flings and the final snap to the centre through computeScroll. setCurrentItem jumps directly and
 * cancels any motion.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮：中间一项为当前项，上下拖动或甩动切换，停下时对齐到最近的一项。
 * 每项由适配器的 getItem 给出的 View 绘制；当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT = 40;// dp，没有数据时使用
	private static final int LINE_COLOR = 0xFFCCCCCC;
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/**
	 * 0 means "not measured yet"; onDraw measures again when it finds 0.
	 */
	private int itemHeight = 0;
	/** 内容相对当前项的偏移（像素），正值表示向下移动 */
	private int scrollingOffset = 0;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	/** 传给适配器 getItem 的父容器，每个显示位置复用一个 View */
	private LinearLayout itemsParent;
	/**
	 * One view per drawing slot, handed back to the adapter as convertView on every draw.
	 */
	private View[] itemViews;
	/**
	 * A single view reused as convertView for every item while measuring.
	 */
	private View measureView;
	private Paint linePaint;

	private Scroller scroller;
	private boolean isFlinging = false;
	/**
	 * Scroller positions start from 0 on each fling or snap, so each step is the difference from
	 * this last value.
	 */
	private int lastScrollY;
	/**
	 * Obtained on the first touch event of a gesture and recycled at UP or CANCEL.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Float, so the fraction of a pixel left behind by integer deltas carries over to the next
	 * move.
	 */
	private float lastTouchY;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Resetting itemHeight forces a new measure, because changed items may differ in size.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// Unregistering the old adapter stops its changes from re-laying out this wheel.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Clearing the cached views makes every slot ask the new adapter for a fresh view.
		itemViews = null;
		measureView = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 显示的项数，决定自身高度
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		itemViews = null;
		requestLayout();
		invalidate();
	}

	/**
	 * 是否循环：到最后一项后接着第一项
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项。循环时超出范围的 index 取模；不循环时超出范围不处理
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps in both directions; e.g. with count 12, index -1 becomes 11 and index 13
			// becomes 1.
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		// Stops any fling or snap so it cannot keep moving from the old offset after the jump.
		scroller.forceFinished(true);
		isFlinging = false;
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// An unchanged index sends no notification; listeners get the old and new index in the
		// order they were added.
		if (index == currentItem) {
			return;
		}
		int oldValue = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, currentItem);
		}
	}

	/**
	 * 测量所有项，得到最宽的宽度，并记下最高的高度作为每项高度
	 */
	private int measureItems() {
		int maxWidth = 0;
		int maxHeight = 0;
		if (viewAdapter != null) {
			// UNSPECIFIED lets each item report its natural size.
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				measureView = viewAdapter.getItem(i, measureView, itemsParent);
				// Items the adapter returns as null are left out of both maxima.
				if (measureView == null) {
					continue;
				}
				measureView.measure(spec, spec);
				maxWidth = Math.max(maxWidth, measureView.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, measureView.getMeasuredHeight());
			}
		}
		// With no measurable item, rows fall back to 40 dp so the wheel still has a height.
		if (maxHeight == 0) {
			maxHeight = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density + 0.5f);
		}
		itemHeight = maxHeight;
		return maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = measureItems();
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Asks for visibleItems rows plus padding; e.g. 5 rows of 120 px want 600 px, subject to
		// the parent's spec.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight == 0) {
			measureItems();
		}
		// Top of the centre row; e.g. 600 px height and 120 px rows give 240.
		int centerTop = (getHeight() - itemHeight) / 2;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			drawItems(canvas, centerTop);
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	private void drawItems(Canvas canvas, int centerTop) {
		// One more slot than needed on each side, so a row scrolling in is drawn; 5 visible items
		// give half 3, seven slots from currentItem-3 to currentItem+3.
		int half = visibleItems / 2 + 1;
		if (itemViews == null || itemViews.length != half * 2 + 1) {
			itemViews = new View[half * 2 + 1];
		}
		int count = viewAdapter.getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (int i = -half; i <= half; i++) {
			int slot = i + half;
			int index = currentItem + i;
			if (isCyclic) {
				// E.g. count 10, currentItem 0 and i -3 gives index 7, so the wheel shows the tail
				// above the head.
				while (index < 0) {
					index += count;
				}
				index %= count;
			}
			View view;
			if (index >= 0 && index < count) {
				view = viewAdapter.getItem(index, itemViews[slot], itemsParent);
			} else {
				// Without cycling, slots past either end get the adapter's blank item, so empty
				// space keeps the row layout.
				view = viewAdapter.getEmptyItem(itemViews[slot], itemsParent);
			}
			itemViews[slot] = view;
			if (view == null) {
				continue;
			}
			// Each view is measured and laid out at the origin at exactly one row; the translate
			// below places slot i that many rows from the centre, shifted by scrollingOffset.
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isFlinging = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole pixels are applied; e.g. lastTouchY 100.0 and y 103.7 give delta 3 and
			// lastTouchY 103.0, so 0.7 carries over.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the platform's maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			if (Math.abs(velocityY) > minFlingVelocity) {
				isFlinging = true;
				// Flings from 0 with an unbounded y range; doScroll applies each step and clamps
				// at the ends when not cyclic.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// True while the Scroller runs; each frame applies the step since the previous frame.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that has stopped hands over to justify; the snap itself runs with isFlinging
			// false, so it does not trigger another snap.
			if (scroller.isFinished() && isFlinging) {
				isFlinging = false;
				justify();
			}
			invalidate();
		}
	}

	/**
	 * 移动 delta 像素：越过半项时当前项随之改变，不循环时停在首尾
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Rounds offset / itemHeight half away from zero; with 100 px rows, 49 gives 0, 50 gives 1
		// and -60 gives (-110) / 100 = -1. A positive offset moves content down, so earlier items
		// reach the centre.
		int shift = (scrollingOffset + (scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
		int index = currentItem - shift;
		if (isCyclic) {
			while (index < 0) {
				index += count;
			}
			index %= count;
		} else if (index < 0) {
			// Without cycling, the shift is capped at what reaches item 0 or the last item.
			shift = currentItem;
			index = 0;
		} else if (index >= count) {
			shift = currentItem - count + 1;
			index = count - 1;
		}
		// What is left after the rows moved; e.g. offset 130 with 100 px rows gives shift 1 and
		// offset 30.
		int offset = scrollingOffset - shift * itemHeight;
		if (!isCyclic && ((index == 0 && offset > 0) || (index == count - 1 && offset < 0))) {
			// At the first or last item, dragging further past the end is discarded.
			offset = 0;
		}
		changeCurrentItem(index);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 滚动到偏移为 0，使当前项居中
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolls by -scrollingOffset from 0; e.g. an offset of 30 is undone over 300 ms
			// through computeScroll and doScroll.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		}
		invalidate();
	}
}

/*
 * Tests for the full-screen picture viewer. Tapping picture i of a feed row or of the detail
 * screen opens ScaleImgActivity on a ViewPager at page i. A horizontal drag moves it on one page,
 * and a tap on a page closes it. pager finds the pager as the first child of the content view and
 * waits until its adapter holds the expected number of pages and it has a width, because the touch
 * coordinates are taken from that width. centre draws the window and reads its middle pixel to
 * tell which picture a page shows.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** D4: pictures full screen. */
@RunWith(RobolectricTestRunner.class)
public class ScaleImgActivityTest {
	static ViewPager pager(ScaleImgActivity a, int pages) {
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Until layout gives the pager a width, getWidth is 0 and the drag coordinates below would
		// go negative.
		Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages && pager.getWidth() > 0);
		return pager;
	}

	/** Taps the picture in the row (a feed row or the detail). */
	static ScaleImgActivity tapPicture(android.app.Activity from, android.view.View parent, int i) {
		((LinearLayout) parent.findViewById(R.id.img_dynamic1)).getChildAt(i).performClick();
		return Screens.next(from, ScaleImgActivity.class);
	}

	@Test
	public void picturesOpenFullScreenFromTheFeedAndTheDetailAndSwipe() {
		HomeFragment home = Feed.open("13800000001");
		// Tapping picture 1 of post "502" must open the three-page pager on page 1.
		ScaleImgActivity full = tapPicture(home.getActivity(), Feed.row(home, Feed.indexOf(home, "502")), 1);
		ViewPager pager = pager(full, 3);
		assertEquals(1, pager.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The drag goes down 20 px from the right edge, makes five 50 px moves 10 ms apart and
		// goes up at width−270: 250 px to the left in 60 ms, enough to go from page 1 to 2.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 20 - i * 50, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, pager.getWidth() - 270, y, 0));
		assertEquals(2, pager.getCurrentItem());
		// A click on the pager's first child finishes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(full.isFinishing());
		Feed.tap(home, Feed.indexOf(home, "503"));
		DynamicDetail0 detail = Screens.next(home.getActivity(), DynamicDetail0.class);
		// A picture tapped in the detail screen opens a pager of one page.
		pager(tapPicture(detail, detail.getWindow().getDecorView(), 0), 1);
	}

	/**
	 * Makes a 60×60 PNG of one color, stores its bytes in Backend.images under a name built from
	 * the color in hex, and returns that name so a post can refer to it.
	 */
	static String png(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		String name = "d4-" + Integer.toHexString(color) + ".png";
		Backend.images.put(name, out.toByteArray());
		return name;
	}

	/** Each page shows its own picture, whichever download ends first. */
	@Test
	public void eachPageShowsThePictureAtItsPlaceInTheList() {
		Backend.start();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		// The three names are joined by commas, red, green, blue, so page i's picture has color
		// colors[i].
		String id = Feed.publish("4", "", "三种颜色的检查单。", png(colors[0]) + "," + png(colors[1]) + "," + png(colors[2]));
		HomeFragment home = Feed.open("13800000001");
		ScaleImgActivity full = tapPicture(home.getActivity(), Feed.row(home, Feed.indexOf(home, id)), 2);
		ViewPager pager = pager(full, 3);
		// Pages are visited from 2 down to 0 without animation, and each must show the color at
		// its own index.
		for (int i = 2; i >= 0; i--) {
			pager.setCurrentItem(i, false);
			int color = colors[i];
			Screens.waitFor(() -> centre(full) == color);
		}
	}

	/**
	 * Draws the whole decor view into a bitmap the size of the window and returns the centre
	 * pixel, which the shown picture is expected to cover.
	 */
	static int centre(ScaleImgActivity full) {
		android.view.View screen = full.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shown));
		return shown.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
	}
}

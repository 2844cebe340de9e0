/*
 * Drives the work-location map screen for doctor 131 and checks what its send action writes to
 * that doctor's record in the Backend tables. map() opens the screen from the settings page, at()
 * reads a stored coordinate back, and tap() gives the map a down/up touch pair. One test sends the
 * device position, then a keyword search result picked by tapping the map, then one picked by
 * tapping the result's own marker. The other test swaps a Backend command handler for a counting
 * wrapper and checks that leaving the screen sends nothing.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** Doctor 131's work location; the device stands at 天安门 (39.9087, 116.3975). */
@RunWith(RobolectricTestRunner.class)
public class MyInfoWorkLocMapActivityTest {
	private static MyInfoWorkLocMapActivity map() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		Mine.settings(mine).getView().findViewById(R.id.tv_setting_work_location).performClick();
		MyInfoWorkLocMapActivity map = Screens.next(Mine.main(mine), MyInfoWorkLocMapActivity.class);
		Mine.pass(100);
		return map;
	}

	private static double at(String field) {
		// The stored value may be text or a number, so it is turned into a string before parsing;
		// "jd" is checked against longitudes (116.x) and "wd" against latitudes (39.x).
		return Double.parseDouble(String.valueOf(Mine.doctor("131").get(field)));
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time and the up follows 50 ms later, so the map receives a
		// single short tap at (x, y).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void sendsWhereTheDeviceIsThenAPlaceFoundByKeyword() {
		MyInfoWorkLocMapActivity map = map();
		map.tvActionBarRight.performClick();
		Screens.waitFor(() -> "位置更新成功".equals(Mine.toast()));
		assertEquals(116.3975, at("jd"), 1e-6);
		assertEquals(39.9087, at("wd"), 1e-6);

		Screens.type(map, R.id.keyWord, "协和");
		map.findViewById(R.id.search).performClick();
		Mine.pass(100);
		MapView view = (MapView) map.findViewById(R.id.map);
		assertTrue(view.getWidth() > 0);
		// The point 100 px below the centre is away from the found place's own marker, so the
		// stored coordinates only need to land within 0.002 of 116.4172 / 39.9125.
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f + 100);
		map.tvActionBarRight.performClick();
		Screens.waitFor(() -> Math.abs(at("jd") - 116.4172) < 0.002);
		assertEquals(39.9125, at("wd"), 0.002);

		// Tapping the found place's own marker chooses it: 发送 then sends where it lies.
		map.findViewById(R.id.search).performClick();
		Mine.pass(100);
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		Screens.waitFor(() -> ShadowToast.showedToast("北京协和医院：北京市东城区帅府园1号"));
		map.tvActionBarRight.performClick();
		Screens.waitFor(() -> Math.abs(at("wd") - 39.9125) < 1e-6);
		assertEquals(116.4172, at("jd"), 1e-6);
	}

	@Test
	public void leavingTheMapSendsNothing() {
		MyInfoWorkLocMapActivity map = map();
		// The wrapper counts each call and then passes it to the original handler; the finally
		// block puts the original back so later tests see the map unchanged.
		AtomicInteger sent = new AtomicInteger();
		Backend.Command location = Backend.commands.get("0111");
		Backend.commands.put("0111", p -> {
			sent.incrementAndGet();
			return location.run(p);
		});
		try {
			map.tvActionBarLeft.performClick();
			Mine.settle();
		} finally {
			Backend.commands.put("0111", location);
		}
		assertTrue(map.isFinishing());
		assertEquals(0, sent.get());
	}
}

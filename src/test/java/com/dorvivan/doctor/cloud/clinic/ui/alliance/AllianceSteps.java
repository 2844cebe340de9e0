/*
 * Helpers that the alliance management tests share: the way from login to an alliance's detail and
 * management home, polling, row lookup and taps in lists, confirming dialogs, and one-colour
 * pictures handed back as gallery results. waitFor is the core. It polls a supplier while
 * Screens.waitFor idles, treating null or a RuntimeException as not ready yet. The other helpers
 * hand it suppliers that return null until their view, fragment or record is there.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.Backend;

/** Steps the alliance management tests share: the way from the start into an alliance, lists, toasts, pictures. */
class AllianceSteps {
	/**
	 * Gives each gallery result its own content URI, so two picks in one run never share a
	 * registered stream.
	 */
	private static int pictures;

	/** Logs in, opens the alliance tab and taps the alliance in the list of the doctor's own alliances. */
	static AllianceDetailFragment openAlliance(String mobile, String name) {
		MainActivity main = Alliances.open(mobile);
		// The list header lives in the fragment tagged alliance; clicking it switches the tab to
		// the doctor's own alliances.
		main.getSupportFragmentManager().findFragmentByTag("alliance").getView().findViewById(R.id.rl_my_alliance).performClick();
		ListView list = Alliances.list(main, 1);
		tap(list, name);
		return waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
			// The detail counts as ready only once its child fragments exist; returning null keeps
			// waitFor polling.
			return f instanceof AllianceDetailFragment && f.getChildFragmentManager().getFragments() != null
					? (AllianceDetailFragment) f : null;
		});
	}

	/** The detail's first page, the alliance's profile. */
	static AllianceProfileFragment profile(AllianceDetailFragment detail) {
		// Until the pager has made its children, getFragments().get(0) throws, and waitFor
		// swallows that and polls again.
		return waitFor(() -> (AllianceProfileFragment) detail.getChildFragmentManager().getFragments().get(0));
	}

	/** From the profile's 医盟管理 to the management home, once its members have come. */
	static MyAllianceFragment manage(String mobile) {
		AllianceProfileFragment profile = profile(openAlliance(mobile, "心血管联盟"));
		View manage = profile.getView().findViewById(R.id.alliance_manage);
		assertTrue(manage.isShown());
		manage.performClick();
		MyAllianceFragment home = top(profile.getActivity(), MyAllianceFragment.class);
		// The doctor name filling in shows that the home's request has answered.
		waitFor(() -> ((TextView) home.getView().findViewById(R.id.doctor_name)).getText().length() > 0 ? home : null);
		return home;
	}

	/** The fragment on top of MainActivity's container, once it is there with its view. */
	static <T extends Fragment> T top(Activity main, Class<T> type) {
		return waitFor(() -> {
			Fragment f = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
			return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
		});
	}

	/** Idles the main looper until the value is there. */
	static <T> T waitFor(Supplier<T> value) {
		// A list holds the value because the lambda cannot assign a local; only the first non-null
		// value is kept and returned.
		List<T> found = new ArrayList<T>();
		Screens.waitFor(() -> {
			try {
				T v = value.get();
				if (v != null) {
					found.add(v);
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** The row of the list whose texts hold the text, bound to its adapter position, once it is there. */
	static View row(ListView list, String text) {
		return waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (texts(v).contains(text)) {
					// The position is kept as a tag under the xListView id, so tap can pass it to
					// performItemClick along with the item id.
					v.setTag(R.id.xListView, i);
					return v;
				}
			}
			return null;
		});
	}

	/** Taps the row of the list that shows the text. */
	static void tap(ListView list, String text) {
		View v = row(list, text);
		int i = (Integer) v.getTag(R.id.xListView);
		list.performItemClick(v, i, list.getAdapter().getItemId(i));
	}

	/** The texts of a view that need not be attached to a window. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Invisible and gone views are skipped with all their children; each TextView's text ends
		// in a newline, so a row reads as lines in layout order.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}

	/** Whether a row of the list shows the text. */
	static boolean shows(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until a toast with the text has been shown. */
	static void toasted(String text) {
		// Returning null instead of false keeps waitFor polling until the toast has appeared.
		waitFor(() -> ShadowToast.showedToast(text) ? true : null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the confirm button of the one-button dialog once it shows. */
	static void confirm() {
		// Only the latest dialog is looked at; while it is not showing, polling goes on.
		View button = waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) : null);
		button.performClick();
	}

	/** A small picture of one colour, as a camera or a crop hands it back. */
	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// Colour 0, transparent black, is replaced by red, so picture(0) still gives a visible
		// image.
		b.eraseColor(color == 0 ? Color.RED : color);
		return b;
	}

	/** Hands the picture back to the gallery picker that the activity started, as a gallery app would. */
	static void gallery(Activity activity, Bitmap picture) {
		// Takes the activity's pending startActivityForResult call, so the activity must already
		// have launched the picker.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The JPEG bytes are registered as the content of a new media URI, and the picker's result
		// hands back that URI as its data.
		Uri uri = Uri.parse("content://media/external/images/media/" + (++pictures));
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The record of the table whose field has the value, once it is there. */
	static Map<String, Object> record(String table, String field, String value) {
		return waitFor(() -> Backend.first(table, field, value));
	}

	static void same(Object expected, Object actual) {
		// Comparing string forms lets an Integer id match a String id taken from a record.
		assertEquals(String.valueOf(expected), String.valueOf(actual));
	}
}

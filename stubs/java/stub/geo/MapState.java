/*
 * Stand-in for the rendering engine inside the Baidu and AMap map views: the camera (centre and
 * zoom), the markers and the my-location dot of one map, drawn on a plain Android view in a Web
 * Mercator projection, and the conversion of a touch point back to a position.
 */
package stub.geo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapState {

	/** A marker on the map; owner is the SDK object that stands for it. */
	public static final class Pin {
		public final double lat;
		public final double lng;
		public final int iconRes;
		public final int zIndex;
		public final Object owner;

		public Pin(double lat, double lng, int iconRes, int zIndex, Object owner) {
			this.lat = lat;
			this.lng = lng;
			this.iconRes = iconRes;
			this.zIndex = zIndex;
			this.owner = owner;
		}
	}

	/** What the map does with a tap at a pixel of its view. */
	public interface TapTarget {
		void onTap(float x, float y);
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;
	private static final double TILE = 256.0;

	private double centerLat;
	private double centerLng;
	private float zoom;
	private final List<Pin> pins = new ArrayList<Pin>();
	private boolean myLocationShown;
	private boolean hasMyLocation;
	private double myLat;
	private double myLng;
	private float myAccuracy;
	private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapState(double centerLat, double centerLng, float zoom) {
		this.centerLat = centerLat;
		this.centerLng = centerLng;
		this.zoom = zoom;
	}

	public synchronized double getCenterLat() {
		return centerLat;
	}

	public synchronized double getCenterLng() {
		return centerLng;
	}

	public synchronized float getZoom() {
		return zoom;
	}

	public synchronized void setCenter(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
	}

	public synchronized void setZoom(float z) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	public synchronized void addPin(Pin pin) {
		pins.add(pin);
	}

	public synchronized void removePinOf(Object owner) {
		for (int i = pins.size() - 1; i >= 0; i--) {
			if (pins.get(i).owner == owner) {
				pins.remove(i);
			}
		}
	}

	public synchronized void clearPins() {
		pins.clear();
	}

	public synchronized void setMyLocationShown(boolean shown) {
		myLocationShown = shown;
	}

	public synchronized void setMyLocation(double lat, double lng, float accuracy) {
		hasMyLocation = true;
		myLat = lat;
		myLng = lng;
		myAccuracy = accuracy;
	}

	/** Centres the camera on the box and picks the largest zoom that shows it in a w x h view. */
	public synchronized void fit(double minLat, double minLng, double maxLat, double maxLng, int w, int h) {
		double y1 = worldY(maxLat, 0);
		double y2 = worldY(minLat, 0);
		double midY = (y1 + y2) / 2;
		centerLat = latOfWorldY(midY, 0);
		centerLng = (minLng + maxLng) / 2;
		double spanX = (maxLng - minLng) / 360.0 * TILE;
		double spanY = Math.abs(y2 - y1);
		if (w <= 0 || h <= 0 || (spanX == 0 && spanY == 0)) {
			return;
		}
		double zx = spanX == 0 ? MAX_ZOOM : log2(w * 0.8 / spanX);
		double zy = spanY == 0 ? MAX_ZOOM : log2(h * 0.8 / spanY);
		setZoom((float) Math.floor(Math.min(zx, zy)));
	}

	/** Moves the centre so the map follows a drag of dx, dy pixels. */
	public synchronized void pan(float dx, float dy) {
		double x = worldX(centerLng, zoom) - dx;
		double y = worldY(centerLat, zoom) - dy;
		centerLng = lngOfWorldX(x, zoom);
		centerLat = latOfWorldY(y, zoom);
	}

	/** The position {lat, lng} under pixel (x, y) of a w x h view. */
	public synchronized double[] positionAt(float x, float y, int w, int h) {
		double wx = worldX(centerLng, zoom) + (x - w / 2.0);
		double wy = worldY(centerLat, zoom) + (y - h / 2.0);
		return new double[] { latOfWorldY(wy, zoom), lngOfWorldX(wx, zoom) };
	}

	/** The topmost pin within touch reach of pixel (x, y), or null. */
	public synchronized Pin pinAt(float x, float y, int w, int h, float density) {
		List<Pin> sorted = sortedPins();
		// The hit box is fixed at 40 dp wide and runs from 40 dp above to 20 dp below the anchor,
		// whatever the icon's size. The real map views test against the marker's drawn icon
		// instead.
		float reach = 20 * density;
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Pin p = sorted.get(i);
			float px = screenX(p.lng, w);
			float py = screenY(p.lat, h);
			if (Math.abs(px - x) <= reach && y <= py + reach && y >= py - 2 * reach) {
				return p;
			}
		}
		return null;
	}

	/** A drag pans the map; a press and release without moving is a tap. */
	public boolean onTouch(MotionEvent event, View view, TapTarget target) {
		int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		// Only one finger is followed. A second pointer falls to default, which just ends a drag,
		// so there is no pinch zoom or fling as in the Baidu and AMap map views.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
				dragging = true;
			}
			if (dragging) {
				pan(event.getX() - lastX, event.getY() - lastY);
				view.invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				target.onTap(event.getX(), event.getY());
			}
			dragging = false;
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	public synchronized void draw(Canvas canvas, int w, int h, Resources res) {
		float density = res.getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(0xED, 0xEA, 0xE2));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(0xD8, 0xD4, 0xC8));
		float step = 64 * density;
		float offX = (float) ((w / 2.0 - worldX(centerLng, zoom)) % step);
		float offY = (float) ((h / 2.0 - worldY(centerLat, zoom)) % step);
		for (float gx = offX; gx < w; gx += step) {
			canvas.drawLine(gx, 0, gx, h, paint);
		}
		for (float gy = offY; gy < h; gy += step) {
			canvas.drawLine(0, gy, w, gy, paint);
		}
		for (Pin p : sortedPins()) {
			float px = screenX(p.lng, w);
			float py = screenY(p.lat, h);
			Bitmap icon = p.iconRes == 0 ? null : icon(res, p.iconRes);
			if (icon != null) {
				canvas.drawBitmap(icon, px - icon.getWidth() / 2f, py - icon.getHeight(), null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(px, py - 10 * density, 8 * density, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(px, py - 10 * density, 8 * density, paint);
			}
		}
		if (myLocationShown && hasMyLocation) {
			float px = screenX(myLng, w);
			float py = screenY(myLat, h);
			double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(myLat)) / Math.pow(2, zoom);
			float r = (float) Math.min(Math.max(w, h), myAccuracy / metresPerPixel);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(px, py, r, paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(px, py, 6 * density, paint);
		}
	}

	private List<Pin> sortedPins() {
		List<Pin> sorted = new ArrayList<Pin>(pins);
		Collections.sort(sorted, new Comparator<Pin>() {
			@Override
			public int compare(Pin a, Pin b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return sorted;
	}

	private Bitmap icon(Resources res, int id) {
		if (!icons.containsKey(id)) {
			icons.put(id, BitmapFactory.decodeResource(res, id));
		}
		return icons.get(id);
	}

	private float screenX(double lng, int w) {
		return (float) (w / 2.0 + worldX(lng, zoom) - worldX(centerLng, zoom));
	}

	private float screenY(double lat, int h) {
		return (float) (h / 2.0 + worldY(lat, zoom) - worldY(centerLat, zoom));
	}

	private static double worldX(double lng, float z) {
		return (lng + 180.0) / 360.0 * TILE * Math.pow(2, z);
	}

	private static double worldY(double lat, float z) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE * Math.pow(2, z);
	}

	private static double lngOfWorldX(double x, float z) {
		return x / (TILE * Math.pow(2, z)) * 360.0 - 180.0;
	}

	private static double latOfWorldY(double y, float z) {
		double n = Math.PI - 2 * Math.PI * y / (TILE * Math.pow(2, z));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}

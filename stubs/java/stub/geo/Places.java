/*
 * Stand-in for the location device and the place data behind the map SDKs (Baidu map/location/search
 * and AMap location/search): one fixed device position and a small list of places in Beijing, shared
 * by the com.baidu.* and com.amap.* stand-ins.
 * The position is lat 39.9087, lng 116.3975 (天安门, 北京市) unless the system property stub.location
 * gives another one as "lat,lng"; its city and address are then those of the nearest place below.
 */
package stub.geo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

	/** A place: an id, its name, its formatted address and where it lies. */
	public static final class Place {
		public final String uid;
		public final String name;
		public final String address;
		public final String province;
		public final String city;
		public final String district;
		public final String adCode;
		public final double lat;
		public final double lng;

		Place(String uid, String name, String address, String district, String adCode, double lat, double lng) {
			this.uid = uid;
			this.name = name;
			this.address = address;
			this.province = "北京市";
			this.city = "北京市";
			this.district = district;
			this.adCode = adCode;
			this.lat = lat;
			this.lng = lng;
		}
	}

	/** A position fix of the device. */
	public static final class Fix {
		public final double lat;
		public final double lng;
		public final String city;
		public final String address;
		/** Accuracy radius in metres. */
		public final float radius;

		Fix(double lat, double lng, String city, String address, float radius) {
			this.lat = lat;
			this.lng = lng;
			this.city = city;
			this.address = address;
			this.radius = radius;
		}
	}

	private static final double DEFAULT_LAT = 39.9087;
	private static final double DEFAULT_LNG = 116.3975;

	private static final List<Place> PLACES;

	static {
		List<Place> list = new ArrayList<Place>();
		list.add(new Place("bj0001", "天安门", "北京市东城区东长安街", "东城区", "110101", 39.9087, 116.3975));
		list.add(new Place("bj0002", "故宫博物院", "北京市东城区景山前街4号", "东城区", "110101", 39.9163, 116.3972));
		list.add(new Place("bj0003", "北京协和医院", "北京市东城区帅府园1号", "东城区", "110101", 39.9125, 116.4172));
		list.add(new Place("bj0004", "王府井百货大楼", "北京市东城区王府井大街255号", "东城区", "110101", 39.9140, 116.4110));
		list.add(new Place("bj0005", "北京大学第一医院", "北京市西城区西什库大街8号", "西城区", "110102", 39.9300, 116.3790));
		list.add(new Place("bj0006", "北京大学人民医院", "北京市西城区西直门南大街11号", "西城区", "110102", 39.9372, 116.3537));
		list.add(new Place("bj0007", "中关村", "北京市海淀区中关村大街", "海淀区", "110108", 39.9834, 116.3162));
		list.add(new Place("bj0008", "北京西站", "北京市丰台区莲花池东路118号", "丰台区", "110106", 39.8949, 116.3220));
		PLACES = Collections.unmodifiableList(list);
	}

	/** The position the device reports now. */
	public static Fix here() {
		double lat = DEFAULT_LAT;
		double lng = DEFAULT_LNG;
		String setting = System.getProperty("stub.location");
		if (setting != null && setting.contains(",")) {
			String[] parts = setting.split(",");
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		}
		// Every fix has the same 30 m radius, where a real fix reports the accuracy it measured.
		return new Fix(lat, lng, nearest(lat, lng).city, addressAt(lat, lng, 100), 30f);
	}

	/** Places whose name or address holds the keyword, in the given city (any city when it is null or empty). */
	public static List<Place> search(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		String key = keyword.trim();
		for (Place p : PLACES) {
			// Matching is a plain substring test over the eight places above, with none of the
			// ranking or paging of the SDKs' server-side search. A city matches when either name
			// contains the other, so both 北京 and 北京市 pass.
			if (inCity(p, city) && (p.name.contains(key) || p.address.contains(key))) {
				found.add(p);
			}
		}
		return found;
	}

	/** The place with the given id, or null. */
	public static Place byUid(String uid) {
		for (Place p : PLACES) {
			if (p.uid.equals(uid)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The formatted address of a point: the address of a place within radius metres of it, otherwise
	 * the district of the nearest place followed by "<name>附近".
	 */
	public static String addressAt(double lat, double lng, double radius) {
		Place p = nearest(lat, lng);
		if (distance(lat, lng, p.lat, p.lng) <= radius) {
			return p.address;
		}
		return p.city + p.district + p.name + "附近";
	}

	/** The distance in metres between two points. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	private static Place nearest(double lat, double lng) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : PLACES) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	private static boolean inCity(Place p, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		String c = city.trim();
		return p.city.contains(c) || c.contains(p.city);
	}
}

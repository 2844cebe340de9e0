/*
 * Lets the user pick a place on an AMap map and hands its address text and coordinates back to the
 * calling screen. On start it asks for a network location fix. The first good fix centres the map,
 * places the marker, stores longitude and latitude in jd and wd, requests the matching address,
 * and then stops location updates. After that, tapping the map or searching typed text moves that
 * single marker and refreshes the same three values. The confirm button returns whatever
 * addressName, jd and wd hold at that moment.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAddressActivity extends Activity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvActionBarRight)
	private TextView tvActionBarRight;

	private LatLng mTarget;
	private UiSettings gdUiSettings;
	private MarkerOptions marker;
	/**
	 * Starts empty, so confirming before any fix, tap or search returns an empty site string.
	 */
	private String addressName = "";

	private AMap gdMap;
	@ViewInject(R.id.selectAddress_gdMapView)
	private MapView gdMapView;
	@ViewInject(R.id.selectAddress_address)
	private TextView address;
	@ViewInject(R.id.selectAddress_selectImg)
	private ImageView selectImg;

	@ViewInject(R.id.selectAddress_searchImg)
	private LinearLayout searchImg;
	@ViewInject(R.id.selectAddress_searchTV)
	private TextView searchTV;
	@ViewInject(R.id.selectAddress_searchEdit)
	private EditText searchEdit;

	private Marker mk;

	private LocationManagerProxy mLocationManagerProxy;

	private PoiSearch.Query poiQuery;

	private GeocodeSearch geocodeSearch;
	/**
	 * Longitude kept as text, built by string concatenation from a double, for example 121.1
	 * becomes "121.1"; wd below holds latitude the same way.
	 */
	private String jd;
	private String wd;
	private String city;
	private LatLonPoint latLonPoint;

	/**
	 * Result code the caller receives on confirm; finishing through the back button sets no result
	 * here.
	 */
	static final int RESULT_PUBLISH = 2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_selectaddress);
		ViewUtils.inject(this);
		gdMapView.onCreate(savedInstanceState);
		initData();
		initListener();
		// Views must already be injected above, because initMap reads gdMapView and the listeners
		// use the injected text views.
		initMap();
	}

	private void initData() {
		tvTitle.setText("设置活动地址");
		tvActionBarRight.setText("确定");
		tvActionBarRight.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);
		searchTV.setOnClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box shows the search icon and hides the search button. Two spaces have
				// length 2, so they show the button, but the search then runs on "" after trim().
				if (s.toString().length() <= 0) {
					searchImg.setVisibility(View.VISIBLE);
					searchTV.setVisibility(View.GONE);
				} else {
					searchImg.setVisibility(View.GONE);
					searchTV.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only three ids are handled; clicks from any other view fall through and do nothing.
		switch (v.getId()) {
		case R.id.tvActionBarLeft:
			this.finish();
			break;
		case R.id.tvActionBarRight:
			intent = new Intent(this, PublishActivityFragment.class);
			// jd and wd stay null until a fix, tap or geocode result has set them, and addressName
			// stays empty.
			intent.putExtra("site", addressName);
			intent.putExtra("jd", jd);
			intent.putExtra("wd", wd);
			setResult(RESULT_PUBLISH, intent);
			finish();
			break;
		case R.id.selectAddress_searchTV:
			// The text is trimmed before the lookup, and the answer arrives later in
			// onGeocodeSearched.
			getLatlon(searchEdit.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void initMap() {
		// The map and its UI settings are fetched once and reused if initMap runs again.
		if (gdMap == null) {
			gdMap = gdMapView.getMap();
			gdUiSettings = gdMap.getUiSettings();
		}
		gdMap.moveCamera(CameraUpdateFactory.zoomTo(15));

		// The geocoder is set up before location starts, because the location callback calls
		// getAddress, which uses it.
		geocodeSearch = new GeocodeSearch(getApplicationContext());
		geocodeSearch.setOnGeocodeSearchListener(this);

		// Location runs once; stopLocation in the success callback ends further updates.
		initLocation();

		marker = new MarkerOptions();

		gdMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Only one marker is kept; the previous one is removed before each new one is
				// added, and the same MarkerOptions object is reused with a new position.
				if (mk != null)
					mk.remove();
				marker.position(latLng);
				mk = gdMap.addMarker(marker);
				// The coordinates are stored right away, and addressName only changes once the
				// reverse lookup answers.
				jd = latLng.longitude + "";
				wd = latLng.latitude + "";
				getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
			}
		});
	}

	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(getApplicationContext());
		// Requests network-based location with this activity as the AMapLocationListener, so the
		// fix arrives in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, -1, 15, this);
		mLocationManagerProxy.setGpsEnable(true);
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Results come back asynchronously in onRegeocodeSearched, which overwrites addressName.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// A result code of 0 means success; any other code, or a missing formatted address, leaves
		// addressName and the label as they were.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				address.setText(addressName);
			}
		}
	}

	/**
	 * 地址查询
	 * 
	 * @param key
	 */
	public void dearchAddress(String key) {
		poiQuery = new PoiSearch.Query("生活服务", null, key);// key: 搜索内容
		PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, 1000);// 距离中心范围 1000米
		poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem

		PoiSearch poiSearch = new PoiSearch(getApplicationContext(), poiQuery);
		poiSearch.setBound(searchBound);// 设置查询搜索范围
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 地址坐标查询
	 * 
	 * @param keyName
	 */
	public void getLatlon(String keyName) {
		GeocodeQuery query = new GeocodeQuery(keyName, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
		geocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	// 得到LatLng的回调 地理编码回调
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

		// rCode is not checked here; the only guard is a non-empty address list, and only its
		// first entry is used.
		if (result != null && result.getGeocodeAddressList() != null
				&& result.getGeocodeAddressList().size() > 0) {

			GeocodeAddress address = result.getGeocodeAddressList().get(0);
			addressName = address.getFormatAddress();
			LatLonPoint latLon = address.getLatLonPoint();
			jd = latLon.getLongitude() + "";
			wd = latLon.getLatitude() + "";

			this.address.setText(addressName);

			// The marker is moved the same way as on a tap, except that here the camera also pans
			// to the match.
			if (mk != null)
				mk.remove();
			marker.position(new LatLng(latLon.getLatitude(), latLon
					.getLongitude()));
			mk = gdMap.addMarker(marker);
			gdMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLon
					.getLatitude(), latLon.getLongitude())));
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {// poi返回的结果

		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(poiQuery)) {
					ArrayList<PoiItem> poiItems = result.getPois();
					PoiItem poi = poiItems.get(0);
					HashMap<String, String> map = new HashMap<String, String>();
					String poiId = poi.getPoiId();// id
					String title = poi.getTitle();// 名称

					addressName = poi.getSnippet();// 地址

					String co = poi.getCityName();// 城市 上海市
					String adn = poi.getAdName();// 区域 青浦区
					String ac = poi.getAdCode();// 区域编号
					String pn = poi.getProvinceName();// 省 上海市
					LatLonPoint latLonPoint = poi.getLatLonPoint();

					wd = latLonPoint.getLatitude() + "";
					jd = latLonPoint.getLongitude() + "";
				}
			}
		}

	}

	/**
	 * 定位回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// The fix is used only when it exists and its AMap error code is 0; any other fix is
		// ignored, and location keeps running.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {

			city = "北京";
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();

			city = amapLocation.getCity();
			addressName = amapLocation.getAddress();

			gdMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat,
					geoLng)));

			marker.position(new LatLng(geoLat, geoLng));
			if (mk != null)
				mk.remove();
			mk = gdMap.addMarker(marker);

			jd = geoLng + "";
			wd = geoLat + "";
			// The address from the location fix is set first, and then replaced when this reverse
			// lookup succeeds.
			getAddress(new LatLonPoint(geoLat, geoLng));
			// Stopping here means later fixes never move the marker over a point the user has
			// tapped.
			stopLocation();
		}
	}

	private void stopLocation() {
		// stopLocation also runs from onDestroy; setting the field to null makes a second call do
		// nothing.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gdMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		gdMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gdMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gdMapView.onDestroy();
		// Removing updates here means no later location callback reaches the destroyed map.
		stopLocation();
	}
}

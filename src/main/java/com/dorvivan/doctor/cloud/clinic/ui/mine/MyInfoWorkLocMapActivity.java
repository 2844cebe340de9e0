/*
 * Lets the doctor pick a position on a Baidu map and send its latitude and longitude to the
 * server. onCreate starts a location client that reports a fix about once a second; each fix moves
 * the my-location dot and records the city, and the first fix also sets the coordinates to send
 * and centres the map there. A map tap, or a tap on a place found by keyword search in that city,
 * replaces those coordinates. The action bar's right button posts whatever coordinates are held at
 * that moment. onDestroy shuts down search, location and the map view, then nulls mapView so that
 * late location callbacks return early.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 百度地图（医馆位置）
 */
@ContentView(R.layout.work_loc_map)
public class MyInfoWorkLocMapActivity extends BaseActivity {
    /**
     * Created at the end of onCreate and used both for keyword search and for the detail lookup of
     * a tapped result; both answers arrive in poiListener, and onDestroy destroys it.
     */
    private PoiSearch mPoiSearch = null;
    /**
     * Both start at 0.0, and onClick treats 0.0/0.0 as "no position yet" and refuses to send. The
     * first location fix sets them, and every map tap or chosen place overwrites them.
     */
    private Double sendLati = 0.0, sendLong = 0.0; // 发送纬度\发送经度
    private BaiduMap mBaiduMap = null;
    /**
     * Loaded once in onCreate and reused by addInfosOverlay for every tapped point.
     */
    private BitmapDescriptor mCurrentMarker = null;// 图标
    private MyLocationConfiguration.LocationMode mCurrentMode = null;
    LocationClient mLocClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Only the first fix seeds the coordinates and moves the camera; later fixes, about one per
     * second, only move the dot, so a point the user chose is not overwritten.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Overwritten by every fix and read by searchPoi; it stays null until the first fix arrives.
     */
    private String city;

    @ViewInject(R.id.map)
    private MapView mapView;

    @ViewInject(R.id.keyWord)
    private AutoCompleteTextView searchText = null;

    @ViewInject(R.id.search)
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText(R.string.select_loc);
        tvActionBarRight.setVisibility(View.VISIBLE);
        Utils.textViewLeftDrawable(tvActionBarRight, null);
        tvActionBarRight.setText(R.string.send);
        // The activity itself listens here; onClick ignores every other view.
        tvActionBarRight.setOnClickListener(this);
        // 初始化图标
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        mBaiduMap = mapView.getMap();
        // A tap replaces both coordinates and redraws the single marker at the tapped point.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                sendLati = point.latitude;
                sendLong = point.longitude;
                addInfosOverlay(point);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi
             *            点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false means this listener does nothing with labelled base-map places,
                // so tapping one does not set coordinates here.
                return false;
            }
        });

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start() so that fixes reported after start reach
        // myListener.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 1000 ms between fixes; updates keep coming until mLocClient.stop() in onDestroy.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Poi初始化
        mPoiSearch = PoiSearch.newInstance();
        // poiListener is a field initializer, so it is already set by the time onCreate runs.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

    }

    @OnClick(R.id.search)
    private void searchPoi(View v) {
        // Searches the city from the last fix for the typed keyword; results come back
        // asynchronously to onGetPoiResult.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(searchText.getText().toString()));
    }

    /**
     * 继承PoiOverlay 进行地图数据的接口
     */
    class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int i) {
            super.onPoiClick(i);
            // i indexes the result list that onGetPoiResult passed to setData; the detail request
            // is asynchronous and its answer sets the coordinates in onGetPoiDetailResult.
            // Returning true marks the tap as handled.
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(i);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poiInfo.uid));
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != tvActionBarRight) {
            return;
        }
        // 发送经纬度
        if (sendLati == 0.0 && sendLong == 0.0) {
            ToastUtil.customToast(getString(R.string.location_update_failed)).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("cmd", "0111");
            params.put("doctor_id", PrefController.getAccount().id);
            // The server fields are filled as "jd" with longitude and "wd" with latitude.
            params.put("jd", sendLong);
            params.put("wd", sendLati);
            HttpReqClient.post(params, new BaseJsonHttpResponse(this) {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ToastUtil.customToast(getString(R.string.location_update_failed)).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (null != response) {
                        try {
                            // errcode "0" shows the success text; any other code shows the
                            // server's "msg". If a key is missing, getString throws, the exception
                            // is only printed, and no toast appears.
                            if (response.getString("errcode").equals("0")) {
                                ToastUtil.customToast(getString(R.string.location_update_succ)).show();
                            } else {
                                ToastUtil.customToast(response.getString("msg")).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.customToast(getString(R.string.location_update_failed)).show();
                    }

                }

            });
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            city = location.getCity();
            // 显示定位结果
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                sendLati = location.getLatitude();
                sendLong = location.getLongitude();
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                final MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // The zoom step of 6 levels is queued before the pan to the fix, so the camera
                // both zooms in and centres on the first position.
                final MapStatusUpdate zoomBy = MapStatusUpdateFactory.zoomBy(6);
                mBaiduMap.animateMapStatus(zoomBy, 1);
                mBaiduMap.animateMapStatus(u, 2);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * poi地点搜索结果监听函数
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null result or "not found" toasts and leaves the current overlays as they are; any
            // other error code other than NO_ERROR falls through with no message.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                ToastUtil.showToast("未搜索到内容");
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Clearing removes the tapped-point marker and any earlier results. The marker
                // click listener is then pointed at the overlay so that taps on results reach
                // MyPoiOverlay.onPoiClick, and zoomToSpan fits every result on screen.
                mBaiduMap.clear();
                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                overlay.setData(result);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            // The place tapped among the results becomes the position to send.
            if (poiDetailResult.error == SearchResult.ERRORNO.NO_ERROR) {
                sendLati = poiDetailResult.getLocation().latitude;
                sendLong = poiDetailResult.getLocation().longitude;
                ToastUtil.showToast(poiDetailResult.getName() + "：" + poiDetailResult.getAddress());
            }
        }

    };

    @Override
    public void onResume() {
        // MapView needs the activity's resume and pause forwarded to it.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Search and location stop before the map view is destroyed; nulling mapView makes any fix
        // still delivered return at the null check in onReceiveLocation.
        mPoiSearch.destroy();
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * Reads this package's label through PackageManager.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 添加标记
     *
     * @param location
     */
    public void addInfosOverlay(LatLng location) {
        // clear() removes every overlay, including search results, so only one marker is ever
        // shown. The map is then centred with setMapStatus, which applies at once rather than
        // animating, and the marker carries an empty Bundle as extra info.
        mBaiduMap.clear();
        LatLng latLng = location;
        // 构建Marker图标
        BitmapDescriptor bitmap = mCurrentMarker;
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().icon(bitmap).position(latLng).zIndex(5);
        // 在地图上添加Marker，并显示
        Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
        Bundle mBundle = new Bundle();
        mMarker.setExtraInfo(mBundle);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(u);

    }
}

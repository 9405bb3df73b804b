/*
 * Shows an AMap 2D map, runs continuous device location, and returns a map screenshot plus
 * position details to the calling activity. The first successful fix centres the map, drops a
 * single marker and fills the auto_* fields. When the project's manual-position flag is "1", a
 * search box geocodes typed addresses and the marker can be dragged to trigger reverse geocoding;
 * both fill the hand_* fields. The string fields cur_status, isOk and jumpFailedWindow are shared
 * by all these callbacks. The proceed or back button then starts an asynchronous screenshot, and
 * onMapScreenShot packs the JPEG path and those fields into the result intent.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One activity object serves as the map's location source, the location client's listener, the
 * screenshot callback and the geocode listener. Geocode and reverse-geocode results therefore both
 * land here and write the same hand_* fields.
 */
public class GPSAmap extends Activity implements LocationSource,
        AMapLocationListener,
        AMap.OnMapScreenShotListener,
        GeocodeSearch.OnGeocodeSearchListener
{
    private static final String TAG = "GPSAmap";
    private MapView mapView;
    private AMap aMap;

    /**
     * Created in location() and released in onDestroy.
     */
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Supplied by the map through activate() once setLocationSource(this) is called, and cleared
     * in deactivate(). The first successful fix passes its location to it so the map draws its own
     * location layer.
     */
    private LocationSource.OnLocationChangedListener mListener = null;

    /**
     * Only the first successful fix moves the camera and places a marker; later fixes are ignored.
     * Failures are counted only while this is still true.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    /**
     * Position of the current marker, overwritten by the first fix and by every successful geocode
     * or reverse-geocode result.
     */
    private double lat;
    private double lon;

    /**
     * At most one marker is kept, because each placement removes the previous one first.
     */
    Marker marker = null;

    /**
     * Stays "false" until a fix or a geocode succeeds, and is returned under the key GPSIsOk.
     */
    String isOk = "false";
    /**
     * Built only in onMapScreenShot, from the auto_* and hand_* fields in the order described
     * here.
     */
    String gpsMsg = "";//坐标信息描述：自动纬度,自动经度;手动纬度,手动经度;手动输入;手动地址;自动地址
    String gpsAddress = "";
    /**
     * Starts empty and is set to "false" on any success. onMapScreenShot turns any other value
     * into "true" before returning it.
     */
    String jumpFailedWindow = ""; //false：不跳到提交失败的窗口，true：跳到提交失败的窗口

    /**
     * Set in initValue right after location starts. backBtn uses it to detect 60 seconds without a
     * result.
     */
    long startTime = 0L;
    /**
     * Starts at "-1". The code here sets "2" on success and "3" after repeated failures. Both
     * buttons take the screenshot only when the value is "2" or "3".
     */
    String cur_status = "-1"; //获取坐标状态：1：正在获取中，2：成功获取坐标，3：未获取到坐标

    /**
     * Filled once, from the first successful fix.
     */
    String auto_lat = "";
    String auto_lon = "";
    String auto_address = "";

    /**
     * Filled by geocode or reverse-geocode results. hand_input holds the raw search text instead.
     */
    String hand_lat = "";
    String hand_lon = "";
    String hand_address = "";
    String hand_input = "";

    AppApplication app;
    EditText searchEditText;

    PopupWindow popupWindow;

    /**
     * Counts failed fixes before the first success. Toasts stop at 8 and the status becomes "3".
     */
    int failCount = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_gps_amap );

        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView = (MapView) findViewById( R.id.mapView );
        // The MapView must receive onCreate before initValue calls getMap. Every other lifecycle
        // method below forwards to it in the same way.
        mapView.onCreate( savedInstanceState );

        // Assigned before initUI and initValue because both read app.projectData.
        app = (AppApplication)getApplication();

        initUI();
        initValue();
    }

    public void initUI(){
        Log.i( TAG, "initUI：GPSWebActivity" );

        TextView titleTextView = (TextView)findViewById( R.id.titleTextView );
        titleTextView.setText( "GPS定位" );

        TextView backTextView = (TextView)findViewById( R.id.backTextView );
        backTextView.setVisibility( View.VISIBLE );
        backTextView.setOnClickListener( onClickListener );

        TextView menuTextView = (TextView)findViewById( R.id.menuTextView );
        menuTextView.setVisibility( View.VISIBLE );
        menuTextView.setText( R.string.proceed );
        menuTextView.setOnClickListener( onClickListener );

        LogUtils.logD( TAG, "app.projectData:" + app.projectData );

        // Manual mode needs non-null projectData with the flag exactly "1". Otherwise the search
        // row is never made visible and searchEditText stays null.
        if ( app.projectData != null && app.projectData.getIsManualPosition() != null ){
            if ( app.projectData.getIsManualPosition().equals( "1" ) ){
                LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
                searchLinearLayout.setVisibility( View.VISIBLE );

                searchEditText = (EditText) findViewById(R.id.searchEditText);

                TextView searchTextView = (TextView)findViewById(R.id.searchTextView);
                searchTextView.setOnClickListener( onClickListener );
            }
        }

    }

    public void initValue(){
        //初始化地图控制器对象
        if ( aMap == null ) {
            aMap = mapView.getMap();

            UiSettings uiSettings = aMap.getUiSettings();

            //初始化定位
            aMap.setLocationSource( this );
            uiSettings.setMyLocationButtonEnabled( true );
            aMap.setMyLocationEnabled( true );

            if ( app.projectData != null && app.projectData.getIsManualPosition() != null ){
                if ( app.projectData.getIsManualPosition().equals( "1" ) ){
                    // The drag listener is registered only in manual mode, so a finished drag
                    // leads to a reverse-geocode lookup.
                    aMap.setOnMarkerDragListener( markerDragListener );
                }
            }
        }

        location();

        // Recorded after startLocation, so backBtn's 60-second timeout counts from when location
        // began.
        startTime = System.currentTimeMillis();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState( outState );
        mapView.onSaveInstanceState( outState );
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and releases the client created in location().
        mLocationClient.stopLocation(); //停止定位
        mLocationClient.onDestroy(); //销毁定位客户端
    }

    /**
     * Configures repeating, high-accuracy location every 2000 ms with address lookup on and mock
     * locations refused. Results are delivered to onLocationChanged on this activity.
     */
    private void location(){

        //初始化定位 定位类及定位模式的初始化
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener( this );

        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode( AMapLocationClientOption.AMapLocationMode.Hight_Accuracy );
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress( true );
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();

    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged( AMapLocation aMapLocation ) {
        // A null location is ignored, and an error code of 0 is treated as a successful fix.
        if (aMapLocation != null) {
            if ( aMapLocation.getErrorCode() == 0 ) {
                //获取定位时间
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                Date date = new Date( aMapLocation.getTime() );
                String df = formatter.format( date );

                // Repeated fixes every 2000 ms would otherwise keep re-centring the map and
                // replacing the marker. Only the first success acts, and it then clears
                // isFirstLoc.
                if ( isFirstLoc ) {
                    //将缩放级别改为17
                    aMap.moveCamera( CameraUpdateFactory.zoomTo( 17 ));

                    //将地图中心移动到定位点
                    aMap.moveCamera( CameraUpdateFactory.changeLatLng( new LatLng( aMapLocation.getLatitude(), aMapLocation.getLongitude() )));

                    //定位成功回调信息，设置相关消息
                    mListener.onLocationChanged( aMapLocation );

                    //获取地址信息
                    StringBuffer buffer = new StringBuffer();
                    buffer.append( aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict()
                            + aMapLocation.getStreet() + aMapLocation.getStreetNum() );

                    //显示地址
                    Toast.makeText( getApplicationContext(), aMapLocation.getAddress(),
                            Toast.LENGTH_LONG).show();

                    // Stored for the marker and also kept as strings in auto_lat and auto_lon
                    // below.
                    lat = aMapLocation.getLatitude();
                    lon = aMapLocation.getLongitude();

                    //设置小圆点
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position( new LatLng( lat, lon ));
                    markerOption.title( "坐标:(" + lon + "," + lat + ")" );
                    markerOption.snippet( "地址:" + aMapLocation.getAddress() );
                    markerOption.visible( true );

                    //手动定位时小圆点可拖动
                    if ( app.projectData != null && app.projectData.getIsManualPosition() != null ){
                        if ( app.projectData.getIsManualPosition().equals( "1" ) ) {
                            markerOption.draggable( true );
                        } else {
                            markerOption.draggable( false );
                        }
                    }
                    else {
                        markerOption.draggable( false );
                    }

                    //先删除原来的小圆点
                    if ( marker != null ){
                        marker.remove();
                    }

                    marker = aMap.addMarker( markerOption ); // 插入小圆点
                    marker.showInfoWindow(); // 设置默认显示一个infowindow

                    isFirstLoc = false;

                    // String concatenation turns a latitude such as 30.25 into "30.25" for the
                    // result message.
                    auto_lat = "" + aMapLocation.getLatitude();
                    auto_lon = "" + aMapLocation.getLongitude();
                    auto_address = aMapLocation.getAddress();

                    // These success values let the proceed button act and make the result report
                    // GPSIsOk as "true".
                    jumpFailedWindow = "false";
                    cur_status = "2";
                    isOk = "true";

                }
            } else if ( isFirstLoc ) {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e( "AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

                // Runs only while no fix has succeeded; failures after the first success are
                // ignored. Failures 1 to 7 only show a wait toast. On the 8th failure, failCount
                // is 8, 8 < 8 is false, so the status becomes "3" and the reason is shown. Every
                // later failure does the same until a fix succeeds. A later success can still set
                // "2", because isFirstLoc is still true.
                failCount++;

                //允许定位失败次数8
                if ( failCount < 8 ){
                    Toast.makeText( getApplicationContext(), "正在定位,请等待...",Toast.LENGTH_LONG ).show();
                }
                else {
                    //定位失败，错误码12表示缺少定位权限
                    cur_status = "3";

                    String gpsExp = "定位失败,原因:" + aMapLocation.getErrorCode() + "-" + aMapLocation.getErrorInfo();

                    if ( aMapLocation.getErrorCode() == 12 ){
                        gpsExp = "定位失败,原因:" + aMapLocation.getErrorCode() + "-缺少定位权限";
                    }

                    Toast.makeText( getApplicationContext(), gpsExp,Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * 激活定位
     * */

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this after setLocationSource(this); the listener is kept for the first
        // fix.
        mListener = onLocationChangedListener;
    }


    @Override
    public void deactivate() {
        // After this, mListener is null until the map activates the source again.
        mListener = null;
    }

    /**
     * The screenshot is asynchronous, and its bitmap arrives in onMapScreenShot.
     */
    private void getCutePic() {
        // 屏幕截图
        aMap.getMapScreenShot(this);
    }


    @Override
    public void onMapScreenShot( Bitmap bitmap ) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );

        // With a null bitmap, the activity finishes without calling setResult, so the caller gets
        // the default canceled result and no data.
        if ( bitmap == null ) {
            Toast.makeText( getApplicationContext(), "截屏失败", Toast.LENGTH_LONG ).show();
            finish();
            return;
        }

        try {
            // 图片名称的生成
            String str = SDUtils.getSAMPLEDiskDir( GPSAmap.this, "mapcutecache123" ) + File.separator + System.currentTimeMillis() + ".jpg";

            FileOutputStream fout = new FileOutputStream(str);

            //图片写入到文件
            boolean isCutePic = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);

            // Errors from flush and close are only printed. Whether a result is returned depends
            // only on the compress return value.
            try {
                fout.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            StringBuffer buffer = new StringBuffer();

            if ( isCutePic ) {
                // The fields are joined as auto lat,lon;hand lat,lon;input;hand address;auto
                // address. With only a fix at 30.1,120.2 and address A, the result is
                // "30.1,120.2;,;;;A".
                gpsMsg = String.format( "%s,%s;%s,%s;%s;%s;%s", auto_lat, auto_lon, hand_lat, hand_lon, hand_input, hand_address, auto_address );

                //用户已手动输入地址，以此手动输入的地址为准，否则以自动获取的地址为准
                if ( !hand_address.equals( "" )){
                    // A manual address takes precedence over the automatic one. If both are empty,
                    // gpsAddress stays "".
                    gpsAddress = hand_address;
                }
                else if ( !auto_address.equals( "" )){
                    gpsAddress = auto_address;
                }

                // For example, if no fix or geocode ever succeeded, the value is still "" and is
                // returned as "true". After any success it is "false" and is returned unchanged.
                if ( !jumpFailedWindow.equals( "false" )){
                    jumpFailedWindow = "true";
                }

                // The list carries the one screenshot path under the key dataList.
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add( str );

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList( "dataList", dataList );

                bundle.putString( "GPSIsOk", isOk );
                bundle.putString( "GPSMsg", gpsMsg );
                bundle.putString( "GPSAddress", gpsAddress );
                bundle.putString( "jumpFailedWindow", jumpFailedWindow );

                intent.putExtras( bundle );

                //设置返回数据
                setResult( RESULT_OK, intent );
                // The activity closes only after setResult, so the caller receives the extras
                // above.
                finish();

            } else {
                // When compress fails, the activity stays open and no result is set, so the user
                // can press proceed again.
                buffer.append("截屏失败");
                Toast.makeText( getApplicationContext(), "截屏失败", Toast.LENGTH_LONG ).show();
            }
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the failure is shown and the screen stays open.
            e.printStackTrace();
            Toast.makeText( getApplicationContext(), "截屏失败", Toast.LENGTH_LONG ).show();
        }

    }

    /**
     * 响应逆地理编码（根据经纬度坐标获取地址描述）
     */
    @Override
    public void onRegeocodeSearched( RegeocodeResult result, int rCode ) {
        Log.e( TAG, "onRegeocodeSearched,formatAddress:"
                + ( result != null && result.getRegeocodeAddress() != null
                        ? result.getRegeocodeAddress().getFormatAddress() : null )
                + "rCode:" + rCode );


        // Only code 1000 is handled. Any other code returns without a message.
        if (rCode == 1000) {
            // A result with no POIs counts as not found, because the position below is read from
            // the list's first POI.
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getPois().size() > 0) {

                //获取逆地理编码结果
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // The marker is re-placed at the first nearby POI's coordinates rather than where
                // the user dropped it.
                double lat = result.getRegeocodeAddress().getPois().get(0).getLatLonPoint().getLatitude();
                double lon = result.getRegeocodeAddress().getPois().get(0).getLatLonPoint().getLongitude();
                Log.i( TAG,"onRegeocodeSearched," + "纬度" + lat + ",经度:" + lon );

                aMap.moveCamera( CameraUpdateFactory.zoomTo( 17 ));
                aMap.moveCamera( CameraUpdateFactory.changeLatLng( new LatLng( lat, lon )));

                Toast.makeText( getApplicationContext(), regeocodeAddress.getFormatAddress(),
                        Toast.LENGTH_LONG).show();

                // Overwrites the activity fields that the local variables of the same name shadow.
                this.lat = lat;
                this.lon = lon;

                //设置小圆点
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position( new LatLng( this.lat, this.lon ));
                markerOption.title( "坐标:(" + this.lon + "," + this.lat + ")" );
                markerOption.snippet( "地址:" + regeocodeAddress.getFormatAddress() );
                markerOption.visible( true );

                //手动定位时小圆点可拖动
                if ( app.projectData != null && app.projectData.getIsManualPosition() != null ){
                    if ( app.projectData.getIsManualPosition().equals( "1" )){
                        markerOption.draggable( true );
                    }
                    else {
                        markerOption.draggable( false );
                    }
                }
                else {
                    markerOption.draggable( false );
                }

                //先删除原来的小圆点
                if ( marker != null ){
                    marker.remove();
                }

                marker = aMap.addMarker( markerOption ); // 插入小圆点
                marker.showInfoWindow(); // 设置默认显示一个infowindow

                // The manual position and the formatted address replace any earlier manual values.
                // The auto_* fields stay as they were.
                hand_lat = "" + this.lat;
                hand_lon = "" + this.lon;
                hand_address = regeocodeAddress.getFormatAddress();

                // A manual position counts as success even if no GPS fix ever arrived.
                jumpFailedWindow = "false";
                cur_status = "2";
                isOk = "true";

            } else {
                Toast.makeText(GPSAmap.this, "地址查询失败,找不到相关地址记录", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }


    /**
     * 响应地理编码（根据地址名称获取地址的经纬度）
     */
    @Override
    public void onGeocodeSearched( GeocodeResult result, int rCode ) {
        // Handled like a reverse-geocode result: only code 1000 is acted on and other codes are
        // ignored.
        if ( rCode == 1000 ) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                // Only the first match is used when the typed address matches several places.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);

                double lat = address.getLatLonPoint().getLatitude();
                double lon = address.getLatLonPoint().getLongitude();
                Log.i(TAG, address.getAdcode() + "onGeocodeSearched，纬度:" + lat + ",经度:" + lon);

                aMap.moveCamera( CameraUpdateFactory.zoomTo( 17 ));
                aMap.moveCamera( CameraUpdateFactory.changeLatLng( new LatLng( lat, lon )));

                Toast.makeText( getApplicationContext(), address.getFormatAddress(),
                        Toast.LENGTH_LONG).show();

                this.lat = lat;
                this.lon = lon;

                //设置小圆点
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position( new LatLng( this.lat, this.lon ));
                markerOption.title( "坐标:(" + this.lon + "," + this.lat + ")" );
                markerOption.snippet( "地址:" + address.getFormatAddress() );
                markerOption.visible( true );

                //手动定位时小圆点可拖动
                if ( app.projectData != null && app.projectData.getIsManualPosition() != null ) {
                    if (app.projectData.getIsManualPosition().equals("1")) {
                        markerOption.draggable(true);
                    } else {
                        markerOption.draggable(false);
                    }
                }
                else {
                    markerOption.draggable(false);
                }

                //先删除原来的小圆点
                if ( marker != null ){
                    marker.remove();
                }

                marker = aMap.addMarker( markerOption ); // 插入小圆点
                marker.showInfoWindow(); // 设置默认显示一个infowindow

                // hand_input was set when the search was sent. These fields complete the manual
                // record.
                hand_lat = "" + this.lat;
                hand_lon = "" + this.lon;
                hand_address = address.getFormatAddress();

                jumpFailedWindow = "false";
                cur_status = "2";
                isOk = "true";
            }
            else {
                Toast.makeText( GPSAmap.this, "地址查询失败，找不到相关记录", Toast.LENGTH_SHORT ).show();
            }
        }

    }

    /**
     * Registered only in manual mode. Only the drag-end callback does any work.
     */
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart( Marker marker ) {
        }

        //在marker拖动完成后回调此方法, 这个marker的位置可以通过getPosition()方法返回。
        @Override
        public void onMarkerDragEnd( Marker marker ) {
            // The marker's position after the drag, before it is replaced by the reverse-geocode
            // result.
            double lati = marker.getPosition().latitude;
            double lont = marker.getPosition().longitude;

            Log.i(TAG, "onMarkerDragEnd,纬度:" + lati + ",经度:" + lont );

            //将地图缩放级别改为17，并将地图中心移动到拖动后的位置
            aMap.moveCamera( CameraUpdateFactory.zoomTo( 17 ));
            aMap.moveCamera( CameraUpdateFactory.changeLatLng( new LatLng( lati, lont )));

            LatLonPoint latLonPoint = new LatLonPoint( lati, lont );
            // A new search object is made for each drag with this activity as listener, so the
            // reply arrives in onRegeocodeSearched.
            GeocodeSearch geocodeSearch = new GeocodeSearch( getApplicationContext() );
            geocodeSearch.setOnGeocodeSearchListener( GPSAmap.this );

            //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery( latLonPoint, 25, GeocodeSearch.AMAP );
            // Queries within a radius of 25 around the dropped point, using AMAP coordinates, and
            // returns without waiting.
            geocodeSearch.getFromLocationAsyn( regeocodeQuery );
        }

        @Override
        public void onMarkerDrag( Marker marker) {
        }

    };

    View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick( View v ) {
            switch( v.getId() ){
                case R.id.backTextView: //返回按钮
                    backBtn();

                    break;
                case R.id.searchTextView: //搜索按钮
                    // searchEditText is assigned only in manual mode, which is also the only mode
                    // where this button gets the listener.
                    getLatlon( searchEditText.getText().toString() );

                    break;
                case R.id.menuTextView: //完成按钮

                    //截屏
                    if ( cur_status.equals( "2" ) || cur_status.equals( "3" )) {
                        // Clicks are ignored until cur_status is "2" or "3". The screenshot then
                        // ends the activity with a result.
                        getCutePic();
                    }

                    break;
            }
        }
    };

    /*
    *
    * 地址查询，查询用户所输入的地址名称是否存在
    *@param address 用户所输入的地址名称
    */
    private void getLatlon( String address ) {

        // Sends an asynchronous geocode query, and the reply is handled in onGeocodeSearched.
        LogUtils.logI( TAG, "getLatlon,address:" + address );

        GeocodeSearch geocodeSearch = new GeocodeSearch( this );
        geocodeSearch.setOnGeocodeSearchListener( this );

        //地理编码查询条件：地理名称、查询城市。
        GeocodeQuery query = new GeocodeQuery( address.trim(), "29" );

        //根据地址描述，异步获取地理位置相关信息
        geocodeSearch.getFromLocationNameAsyn( query );

        // Stored right away in the untrimmed form, before any reply. It stays even when the search
        // finds nothing.
        hand_input = address;
    }

    public void backBtn(){
        // The elapsed time since startTime picks which prompt to show while location is still
        // pending.
        long endTime = System.currentTimeMillis(); //结束时间
        String msg = "";

        //GPS定位信息正在获取中
        if ( cur_status.equals( "-1" ) || cur_status.equals( "1" ) ){

            //GPS定位60秒后还没响应数据
            if ( endTime - startTime > 60 * 1000 ){
                msg = "GPS定位已失去响应,请确定是否重新定位？";
                showPopWindow( "定位提示", msg, false, onClickListener_2 );

            }
            else { //正常返回
                msg = "GPS定位信息正在获取中,你当前退出,将会中途此操作,请确定是否继续退出？";
                showPopWindow( "退出定位提示", msg, false, onClickListener_1 );
            }

        }
        //成功获取位置
        //未获取到位置信息
        else if ( cur_status.equals( "2" ) || cur_status.equals( "3" )){
            // Once a fix succeeded or failed for good, back behaves like proceed and returns the
            // screenshot result.
            getCutePic();    //截屏
        }
    }

    /**
     * 显示弹出窗口
     */
    private void showPopWindow( String title, String message, Boolean hideCancel, View.OnClickListener onClickListener ) {

        // Creates a new full-screen popup centred on the map each time, replacing the reference in
        // popupWindow. Both buttons share the given listener, which tells them apart by view id.
        LayoutInflater inflater = LayoutInflater.from( this );

        View inflate = inflater.inflate( R.layout.pop_alert_confirm, null );

        popupWindow = new PopupWindow( inflate,
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT,
            false );

        //添加背景色
        popupWindow.setBackgroundDrawable( new BitmapDrawable() );
        //设置触摸外面时消失
        popupWindow.setOutsideTouchable( true );
        //设置可以获取焦点
        popupWindow.setFocusable( true );
        //显示窗口
        popupWindow.showAtLocation( mapView, Gravity.CENTER,
                0,
                0 );

        TextView noteTitleTextView = (TextView) inflate.findViewById( R.id.noteTitleTextView );
        TextView noteTextView = (TextView) inflate.findViewById( R.id.noteTextView );

        noteTitleTextView.setText( title );
        noteTextView.setText( message );

        Button sureButton = (Button)inflate.findViewById( R.id.sureButton );
        sureButton.setOnClickListener( onClickListener );

        Button cancelButton = (Button)inflate.findViewById( R.id.cancelButton );
        cancelButton.setOnClickListener( onClickListener );

        if ( hideCancel ){
            cancelButton.setVisibility( View.GONE );
        }
    }

    /**
     * Used for the early-exit prompt. Sure closes the activity, and cancel only closes the popup.
     */
    View.OnClickListener onClickListener_1 = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            switch( v.getId() ) {
                case R.id.sureButton:
                    // finish is called before dismiss, so the popup is dismissed while the
                    // activity is already finishing.
                    finish();
                    popupWindow.dismiss();

                    break;

                case R.id.cancelButton:
                    popupWindow.dismiss();

                    break;
            }
        }
    };

    /**
     * Used for the 60-second timeout prompt. Sure only closes the popup, so location keeps
     * running. Cancel closes the popup and the activity.
     */
    View.OnClickListener onClickListener_2 = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            switch( v.getId() ) {
                case R.id.sureButton:
                    popupWindow.dismiss();

                    break;

                case R.id.cancelButton:
                    popupWindow.dismiss();
                    finish();
                    break;
            }
        }
    };

}

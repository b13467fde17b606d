/*
 * Runs the screen shown during an active run. A map follows the user's position, and each new GPS
 * fix draws a short yellow segment from the previous fix. A Timer samples the latest coordinate
 * into RunTask once a second. RunTask pushes distance, calories, speed and elapsed time back
 * through the RunTaskInterface callbacks, and those callbacks and GpsService both post Messages to
 * one handler, which updates the views. Finishing, by the button or a double back press, stops
 * RunTask, uploads a summary and closes the screen once the server answers.
 */
package com.galronor.runner.controller.sport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.RunInfo;
import com.galronor.runner.service.GpsService;
import com.galronor.runner.utils.RunTask;
import com.galronor.runner.utils.RunTaskInterface;
import com.galronor.runner.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningActivity extends BaseActivity implements RunTaskInterface{
	
	/**
	 * Static, so the time of the last back press is shared by every instance of this screen; it
	 * starts at 0, so the first press always falls outside the 2000 ms window.
	 */
	protected static long mExitTime=0;

	protected GpsService gpsService=null;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Both fields are written by updateMap on the handler's thread and read by recordData on the
	 * Timer thread, which is why they are volatile.
	 */
	private volatile boolean isPositionInited;
	private volatile LatLng coordinate;
	private Timer timer;

	@ViewInject(id=R.id.tvTotaltime)
	TextView totalTimeTv;
	@ViewInject(id=R.id.tvSpeed)
	TextView speedTv;
	@ViewInject(id=R.id.tvDistance)
	TextView distanceTv;
	@ViewInject(id=R.id.tvCal)
	TextView tvCal;
	@ViewInject(id=R.id.finished_btn,click="finishedBtnClicked")
	Button	  finished_btn;
	
	
	/**
	 * Receives the final average velocity after a successful upload; it may be null, which the
	 * caller checks.
	 */
	public RunTaskInterface delegate;//对外接口
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_running_layout);
		super.onCreate(savedInstanceState);
		
        // 初始化地图
		initViews();
		// 开启定位图层
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
        		MyLocationConfiguration.LocationMode.FOLLOWING, true, BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo)));
        //timer task
        timer = new Timer();
        // 1秒调用1次
        TimerTask task = new TimerTask()
        {
            public void run()
            {
            	recordData();
            }
        };
        // The first sample is taken after 1000 ms, then one every 1000 ms, on the Timer's own
        // background thread rather than the UI thread.
        timer.schedule(task, 1000, 1000);
        
        // Registers for RunTask's change callbacks; onDestroy removes the registration again.
        RunTask.getInstance().addObserverActivity(this);
        // Message codes: 1000 distance, 1001 calories, 1002 speed, 1003 elapsed time, 1009 a
        // BDLocation fix. Concatenating with an empty string turns the boxed value into text, so
        // 3.5 is shown as "3.5".
        handler = new Handler(){
        	public void handleMessage(Message msg) { 
                switch (msg.what) { 
                case 1000:
                	distanceTv.setText(msg.obj+"");
                	break;
                case 1001:
                	tvCal.setText(msg.obj+"");
                	break;
                case 1002:
                	speedTv.setText(msg.obj+"");
                	break;
                case 1003:
                	totalTimeTv.setText(msg.obj+"");
                	break;
                case 1009:
                	updateMap((BDLocation)msg.obj);
                	break;
                } 
                super.handleMessage(msg); 
             } 
        };
        // A static setter, so GpsService posts its fixes to this screen's handler rather than
        // calling the activity directly.
        GpsService.setHandler(handler);
        //绑定后台服务
        Intent intent = new Intent(this, GpsService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding completes
        // asynchronously, so gpsService stays null until onServiceConnected runs.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
    ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			gpsService = ((GpsService.MyGpsBinder)service).getService();
		}
	};
	/**
	 * sender may be null when called from the back-key handler. RunTask is stopped first, so the
	 * next timer tick sees running false and cancels the timer.
	 */
	public void finishedBtnClicked(View sender){
		RunTask.getInstance().stop();
		RunTask.getInstance().endDate = new Date();
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("cenddate",TimeUtils.getTimeStr(RunTask.getInstance().endDate, "yyyy-MM-dd HH:mm:ss"));
		map.put("runcal", RunTask.getInstance().getCalorie()+"");
		map.put("runmeter", RunTask.getInstance().moveDistance+"");
		map.put("sprno", RunTask.getInstance().sprno+"");
		map.put("cno", "203");
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				
				try {
					// err 0 means success. The average speed is rounded to two decimals, for
					// example 3.14159 becomes round(314.159)=314, then 3.14.
					if(response.getInt("err")==0){
						speedTv.setText(Math.round(RunTask.getInstance().getAvarageVelociy()*100)/100.0+"");
						if(delegate!=null){
							delegate.velocityChanged(Math.round(RunTask.getInstance().getAvarageVelociy()*100)/100.0);
						}
						finish();
					}else{
						// A non-zero err or an unreadable response still closes the screen, after
						// showing the server's error text where there is one.
						Toast.makeText(context, response.getString("error"), Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
		
			}
			
			@Override
			public void networkErr(String err) {
				// A network failure only shows a toast and leaves the screen open, so pressing
				// finish again sends a new request with a fresh end date.
				Toast.makeText(context, err, Toast.LENGTH_LONG).show();
			}
		});
	}
    private void recordData()
    {
    	// Nothing is recorded until the first fix arrives; once RunTask stops running, or the screen
    	// is destroyed, the timer is cancelled and cannot be restarted.
    	if(RunTask.getInstance().running==true){
    		if(isPositionInited)
    			RunTask.getInstance().addRecord(new RunInfo(coordinate));
    	}else{
    		timer.cancel();
    	}
    }

	private void initViews() {
		comm_header_rl.setVisibility(View.GONE);

		getIntent();
		mMapView = findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Sets the initial zoom level; updateMap later moves the centre but keeps this zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
       
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
       
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling here stops sampling even if RunTask is still running. mMapView is set to null
    	// last so that a late 1009 message reaching updateMap is ignored by its null check.
    	timer.cancel();
    	RunTask.getInstance().removeObserverActivity(this);
    	//注销绑定
    	unbindService(connection); 
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }
    /**
     * Centres the map on the fix and draws a two-point line from the previous coordinate to this
     * one. On the first fix coordinate is null, so the start point is offset by 0.00001 degrees in
     * latitude and longitude to give the line two distinct points. Storing coordinate and setting
     * isPositionInited afterwards is what lets recordData begin recording.
     */
    private void updateMap(BDLocation location){
    	if(location==null||mMapView==null)
    		return;

		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(location.getRadius())
		// 方向，顺时针0-360
		.direction(100).latitude(location.getLatitude())
		.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		
		LatLng ll = new LatLng(location.getLatitude(),
				location.getLongitude());
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
        
         
        mBaiduMap.animateMapStatus(update);
		
		LatLng p1;
	    LatLng p2;
        // 加入一个折线
        p2 = new LatLng(location.getLatitude(), location.getLongitude());
        p1= new LatLng(coordinate == null ? location.getLatitude() + 0.00001: coordinate.latitude,
        coordinate == null ? location.getLongitude() + 0.00001: coordinate.longitude);
        List<LatLng> points = new ArrayList<LatLng>(); 
        points.add(p1);
        points.add(p2);
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(getResources().getColor(R.color.yellow)).points(points);       
        mBaiduMap.addOverlay(ooPolyline);
        
        //记录旧的经纬度
	    coordinate = ll;
	    isPositionInited = true;
    }
    
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Returns true after the base handling, so the click counts as consumed.
         */
        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            return true;
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			// A press more than 2000 ms after the last one only shows a hint and records the time.
			// For example, a press at 10000 ms followed by one at 11500 ms gives a gap of 1500,
			// which is not over 2000, so the run is finished. Returning true stops the back key
			// from closing the screen directly.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次完成跑步", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finishedBtnClicked(null);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * These callbacks may arrive off the UI thread, so each one only wraps its value in a Message
	 * with its code and leaves the view update to the handler.
	 */
	@Override
	public void timeDurationChanged(String timeDuration) {
		Message message = new Message();  
        message.obj = timeDuration;  
        message.what = 1003;  
        handler.sendMessage(message);  
	}

	@Override
	public void velocityChanged(double velocityN) {
		Message message = new Message();  
        message.obj = velocityN;  
        message.what = 1002;  
        handler.sendMessage(message);
	}

	@Override
	public void distanceChanged(double distanceN) {
		Message message = new Message();  
        message.obj = distanceN;  
        message.what = 1000;  
        handler.sendMessage(message);
	}

	@Override
	public void calorieChanged(double calorieN) {
		Message message = new Message();  
        message.obj = calorieN;  
        message.what = 1001;  
        handler.sendMessage(message);
	}
}

/*
 * Starts a location client when the service is created, forwards each fix to the handler set
 * through the static setter, and stops the client when the service is destroyed. The handler is
 * static, so fixes go to whichever screen set it last. Fixes that arrive before any handler is set
 * are dropped.
 */
package com.galronor.runner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Bound by RunningActivity: while bound, every location fix goes to the handler as message 1009
 * with the BDLocation as obj.
 */
public class GpsService extends Service {

	private static Handler handler;
	private LocationClient locationClient;

	public static void setHandler(Handler handler) {
		GpsService.handler = handler;
	}

	/**
	 * Binder that gives a bound client this service instance directly.
	 */
	public class MyGpsBinder extends Binder {
		public GpsService getService() {
			return GpsService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (handler != null) {
					handler.obtainMessage(1009, location).sendToTarget();
				}
			}
		});
		locationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyGpsBinder();
	}

	@Override
	public void onDestroy() {
		locationClient.stop();
		super.onDestroy();
	}
}

// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the own-location layer would be
// shown; nothing here shows it.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		FOLLOWING
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}

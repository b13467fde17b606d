// Stand-in for the Baidu map SDK's BaiduMap: takes the settings and overlays it is given and
// draws nothing.
package com.baidu.mapapi.map;

public class BaiduMap {

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		return new Overlay();
	}

	public void setMyLocationEnabled(boolean enabled) {
	}
}

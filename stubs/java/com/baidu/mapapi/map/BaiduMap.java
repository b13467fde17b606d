// Stand-in for the Baidu map SDK's BaiduMap: keeps the settings and overlays it is given and
// draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private MyLocationConfiguration locationConfiguration;
	private MapStatusUpdate mapStatus;
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}

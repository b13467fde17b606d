// Stand-in for the Baidu map SDK's PoiOverlay helper: holds a (here always empty)
// point-of-interest result; clicks are not handled.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay {

	private final PoiResult poiResult = new PoiResult();

	public PoiOverlay(BaiduMap baiduMap) {
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}
}

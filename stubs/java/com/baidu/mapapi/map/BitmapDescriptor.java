// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the drawable resource id of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

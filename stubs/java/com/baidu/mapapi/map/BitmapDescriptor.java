// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image; nothing here draws it.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

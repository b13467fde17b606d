// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of zoom level or centre point;
// nothing here shows it.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

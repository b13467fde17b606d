// Stand-in for the Baidu map SDK's PoiInfo: one point of interest (no data needed here).
package com.baidu.mapapi.search.core;

public class PoiInfo {
}

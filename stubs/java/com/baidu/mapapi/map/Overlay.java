// Stand-in for the Baidu map SDK's Overlay: the handle returned for an added overlay.
package com.baidu.mapapi.map;

public class Overlay {
}

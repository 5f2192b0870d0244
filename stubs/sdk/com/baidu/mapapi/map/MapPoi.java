// Stand-in for the Baidu map SDK: a point of interest the user tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}

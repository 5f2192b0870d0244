/*
 * The two map services; VMapView picks one by region.
 */
package com.dalterex.app.core.libs.maps.modle;

public enum MapType {
    BAIDU, GOOGLE
}

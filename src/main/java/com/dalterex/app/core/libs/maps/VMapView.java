package com.dalterex.app.core.libs.maps;

import com.dalterex.app.core.libs.maps.modle.MapType;

import s5.PlatformUtils;

/** The app's choice of map service. */
public class VMapView {

    /** Baidu maps in the China region, Google maps elsewhere. */
    public static MapType getDefaultMapType() {
        return PlatformUtils.isChinaRegion() ? MapType.BAIDU : MapType.GOOGLE;
    }
}

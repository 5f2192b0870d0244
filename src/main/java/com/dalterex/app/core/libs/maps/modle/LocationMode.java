package com.dalterex.app.core.libs.maps.modle;

/** How the map follows the phone's location. */
public enum LocationMode {
    NORMAL
}

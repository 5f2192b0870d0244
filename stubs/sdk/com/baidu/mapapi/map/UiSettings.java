// Stand-in for the Baidu map SDK: which gestures the map takes.
package com.baidu.mapapi.map;

public class UiSettings {
    public boolean compass;
    public boolean rotate = true;
    public boolean overlook = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlook = enabled;
    }
}

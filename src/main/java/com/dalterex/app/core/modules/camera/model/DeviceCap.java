package com.dalterex.app.core.modules.camera.model;

/**
 * Capability flags the camera reports (SocUtils.parseCapacityFlags); -1 is not reported. gps 2 and
 * up: GPS tracks, 3 kept in one file a day.
 */
public class DeviceCap {
    public int gps = -1;
    public int cameraParkAlbum = -1;
}

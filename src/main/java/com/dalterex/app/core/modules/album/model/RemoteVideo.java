package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera. startTime, endTime and duration are in seconds; gpsPath is the camera's
 * path of its GPS track, when it names one.
 */
public class RemoteVideo extends RemoteFile {
    public long startTime;
    public long endTime;
    public int duration;
    public String gpsPath;

    public RemoteVideo() {
        mediaType = 2;
    }
}

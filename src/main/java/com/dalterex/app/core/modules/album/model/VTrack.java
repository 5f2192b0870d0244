package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import gps.GpsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The GPS track of one video: a text file of GpsInfo lines named after the video ("X.MP4" gives
 * "X.txt"), kept at localUrl in StorageMgr.DOWNLOAD_PATH. A video's local path, remote path or
 * name all give the same track. localHolderUrl marks a video whose parse was tried.
 */
public class VTrack {
    /** Playback overlay refresh interval in ms. */
    public static final int REFRESH_FRAME_NORMAL = 1000;

    public String name;
    public String localUrl;
    public String localHolderUrl;

    public VTrack(String video) {
        String base = video.substring(video.lastIndexOf('/') + 1);
        int dot = base.lastIndexOf('.');
        name = (dot > 0 ? base.substring(0, dot) : base) + ".txt";
        localUrl = StorageMgr.DOWNLOAD_PATH + name;
        localHolderUrl = localUrl + "_pd";
    }

    /**
     * The track of a camera video running from startTime to endTime (seconds): cameras whose GPS
     * capability is 3 keep one GPS file a day, cut to the video by DayVTrack.
     */
    public static VTrack newVTrack(Device device, String remoteUrl, long startTime, long endTime) {
        if (device.capacity.gps == 3) {
            return new DayVTrack(remoteUrl, startTime, endTime);
        }
        return new VTrack(remoteUrl);
    }

    public boolean exist() {
        return new File(localUrl).exists();
    }

    public boolean delete() {
        return new File(localUrl).delete();
    }

    /** The track's fixes in file order; those without a position only when keepNoFix. */
    public List<GpsInfo> getGnrmcs(boolean keepNoFix) {
        List<GpsInfo> list = new ArrayList<>();
        GpsInfo last = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(localUrl))) {
            String line;
            while ((line = reader.readLine()) != null) {
                GpsInfo gps = new GpsInfo(line, last);
                if (gps.hasFix() || (keepNoFix && gps.isValid())) {
                    list.add(gps);
                    last = gps;
                }
            }
        } catch (IOException e) {
            // a missing or unreadable file gives the fixes read so far
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VTrack && localUrl.equals(((VTrack) o).localUrl);
    }

    @Override
    public int hashCode() {
        return localUrl.hashCode();
    }
}

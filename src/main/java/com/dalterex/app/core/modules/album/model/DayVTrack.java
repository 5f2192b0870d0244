package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import gps.GpsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The track of a video on a camera that keeps one GPS file a day ("yyyyMMdd.txt", on some cameras
 * "yyyyMMdd.TXT"). The day file is fetched to localDayGpsFilePath and the lines within the video's
 * startTime..endTime (seconds) are cut into the track file.
 */
public class DayVTrack extends VTrack {
    private final long startTime;
    private final long endTime;
    public String dayGpsFileName;
    public String localDayGpsFilePath;

    public DayVTrack(String remoteUrl, long startTime, long endTime) {
        super(remoteUrl);
        this.startTime = startTime;
        this.endTime = endTime;
        dayGpsFileName = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(startTime * 1000)) + ".txt";
        localDayGpsFilePath = StorageMgr.TEMP_CACHE_FILE_PATH + dayGpsFileName;
    }

    public String getRemoteDayGpsFileName() {
        return dayGpsFileName.replace(".txt", ".TXT");
    }

    public boolean isLocalDayGpsFileNameExist() {
        return new File(localDayGpsFilePath).exists();
    }

    public void deleteDayFile() {
        new File(localDayGpsFilePath).delete();
    }

    /** Writes the day file's lines of the video's time span to the track; false when there are none. */
    public boolean parseVideoGpsFile() {
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(localDayGpsFilePath));
             Writer writer = new FileWriter(localUrl)) {
            String line;
            while ((line = reader.readLine()) != null) {
                GpsInfo gps = new GpsInfo(line);
                long second = gps.time / 1000;
                if (gps.isValid() && second >= startTime && second <= endTime) {
                    writer.write(line + "\n");
                    count++;
                }
            }
        } catch (IOException e) {
            count = 0;
        }
        if (count == 0) {
            delete();
        }
        return count > 0;
    }
}

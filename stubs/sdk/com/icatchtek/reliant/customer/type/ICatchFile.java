// Stand-in for the iCatch camera SDK (not served by any registry): one file on the camera's card,
// as the SDK's file list hands it to the app.
package com.icatchtek.reliant.customer.type;

public class ICatchFile {
    private final int type;
    private final String path;
    private final String name;
    private final long size;
    private final String date;
    private final int duration;
    private final int protection;

    public ICatchFile(int type, String path, String name, long size, String date, int duration, int protection) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.size = size;
        this.date = date;
        this.duration = duration;
        this.protection = protection;
    }

    public int getFileType() {
        return type;
    }

    public String getFilePath() {
        return path;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return size;
    }

    public String getFileDate() {
        return date;
    }

    public int getFileDuration() {
        return duration;
    }

    public int getFileProtection() {
        return protection;
    }
}

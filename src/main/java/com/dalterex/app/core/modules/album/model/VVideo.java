/*
 * A local album video: its constructor presets mediaType to 2, and duration holds seconds.
 */
package com.dalterex.app.core.modules.album.model;

public class VVideo extends VBaseFile {
    /** Length in seconds. */
    public int duration;

    public VVideo() {
        mediaType = 2;
    }

    public int getDuration() {
        return duration;
    }
}

package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Reads one camera family's GPS data into a track text file of GpsInfo lines. Each method returns
 * true when it found the family's data (at least GpsDataPhraseHandler.VALID_GPS_COUNT records);
 * a parser that does not know a source finds nothing there.
 */
public interface IGpsParser {

    /** From a video on the camera at url into the text file saveTo. */
    default boolean phaserHttpFile(String url, String saveTo) {
        return false;
    }

    /** From the local video localFile into the text file saveTo; fileType is the caller's index. */
    default boolean phaserLocalFile(String localFile, String saveTo, int fileType) {
        return false;
    }

    /** Fetches the track text of a camera video into track.localUrl. */
    default boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }
}

package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * GPS data in the videos of BOTAI cameras. Nothing in the app tells where they keep it, so
 * this parser finds none and GpsDataPhraseHandler goes on to the next one.
 */
public class BotaiSpGpsParser implements IGpsParser {

    @Override
    public boolean phaserHttpFile(String url, String saveTo) {
        return false;
    }

    @Override
    public boolean phaserLocalFile(String localFile, String saveTo, int fileType) {
        return false;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }
}

package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * GPS data in MStar videos without the trailer GpsDataPhraseHandler reads itself. Nothing in
 * the app tells where they keep it, so this parser finds none.
 */
public class MstarSocGpsParser implements IGpsParser {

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

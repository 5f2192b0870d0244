package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The track text of OULI cameras (mufuvideo mode). Nothing in the app tells where the camera
 * keeps it, so this parser fetches none and the track stays absent.
 */
public class OuliSpGpsParser implements IGpsParser {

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

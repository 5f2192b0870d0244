package com.dalterex.app.core.modules.album.handler.parser;

/**
 * GPS data in the MP4 videos of Novatek cameras (their TS videos are TsFileGpsParser's).
 * Nothing in the app tells where an MP4 keeps it, so this parser finds none and
 * GpsDataPhraseHandler goes on to the next one.
 */
public class NvtSocGpsParser implements IGpsParser {
}

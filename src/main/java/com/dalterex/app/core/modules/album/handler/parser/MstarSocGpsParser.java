package com.dalterex.app.core.modules.album.handler.parser;

/**
 * GPS data in MStar videos without the trailer GpsDataPhraseHandler reads itself. Nothing in
 * the app tells where they keep it, so this parser finds none.
 */
public class MstarSocGpsParser implements IGpsParser {
}

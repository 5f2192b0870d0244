package com.dalterex.app.core.modules.album.handler.parser;

/**
 * GPS data in the videos of BOTAI cameras. Nothing in the app tells where they keep it, so
 * this parser finds none and GpsDataPhraseHandler goes on to the next one.
 */
public class BotaiSpGpsParser implements IGpsParser {
}

package com.dalterex.app.core.modules.album.handler.parser;

/**
 * The track text of OULI cameras (mufuvideo mode). Nothing in the app tells where the camera
 * keeps it, so this parser fetches none and the track stays absent.
 */
public class OuliSpGpsParser implements IGpsParser {
}

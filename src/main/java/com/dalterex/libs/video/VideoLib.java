package com.dalterex.libs.video;

/**
 * Video codec ids; 0 is a codec not yet known.
 */
public class VideoLib {
    public static final int AV_CODEC_ID_UNKNOW = 0;
}

package com.dalterex.libs.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

import http.HttpConnection;

/**
 * Video codec ids (the ffmpeg numbering); 0 is a codec not yet known.
 */
public class VideoLib {
    public static final int AV_CODEC_ID_UNKNOW = 0;
    public static final int AV_CODEC_ID_MJPEG = 7;
    private static final int AV_CODEC_ID_H264 = 27;
    private static final int AV_CODEC_ID_HEVC = 173;
    private static final VideoLib INSTANCE = new VideoLib();

    public static VideoLib getInstance() {
        return INSTANCE;
    }

    /** The codec of the first video track of a file or URL, read from its container. */
    public int getVideoCodecId(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(HttpConnection.mapUrl(path));
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                    return AV_CODEC_ID_H264;
                } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                    return AV_CODEC_ID_HEVC;
                } else if ("video/mjpeg".equals(mime)) {
                    return AV_CODEC_ID_MJPEG;
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a readable video: the codec stays unknown
        } finally {
            extractor.release();
        }
        return AV_CODEC_ID_UNKNOW;
    }
}

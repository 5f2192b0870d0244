package com.dalterex.app.core.modules.album.handler.parser;

import b7.Logger;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.IoUtil;
import utils.FlagParser;

/**
 * GPS data in the videos of iCatch cameras: the "&&&&" trailer that GpsDataPhraseHandler reads
 * over HTTP for the iCatch supplier "FH" (phaserFhHttpFile), read here from a local file.
 */
public class ICatchSocGpsParser implements IGpsParser {
    private static final String TAG = "ICatchSocGpsParser";

    /** The last 8 bytes are "&&&&" and the block length; the block ends with them. */
    @Override
    public boolean phaserLocalFile(String localFile, String saveTo, int fileType) {
        RandomAccessFile raf = null;
        FileWriter writer = null;
        try {
            raf = new RandomAccessFile(localFile, "r");
            long fileLength = raf.length();
            if (fileLength < 8) {
                return false;
            }
            byte[] trailer = new byte[8];
            raf.seek(fileLength - 8);
            raf.readFully(trailer);
            if (!new String(trailer, 0, 4).equals("&&&&")) {
                return false;
            }
            int blockLen = (int) FlagParser.bytesToLong(trailer, 4);
            if (blockLen <= 0 || blockLen >= 100 * 1024 || blockLen > fileLength) {
                return false;
            }
            byte[] block = new byte[blockLen];
            raf.seek(fileLength - blockLen);
            raf.readFully(block);
            writer = new FileWriter(saveTo);
            return GpsDataPhraseHandler.phraseBytesData(block, writer, blockLen);
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtil.closeQuietly(raf);
            IoUtil.closeQuietly(writer);
        }
    }
}

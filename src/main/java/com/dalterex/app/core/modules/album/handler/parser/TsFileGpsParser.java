/*
 * Scans a transport-stream video file in 188-byte blocks, finds blocks that start with a GPS
 * marker, decodes each one into a text line and writes the lines to an output file.
 * phaserLocalFile drives the scan. It detects the record layout from the first GPS block, stores
 * it in dataType, and sends every later block to the matching handle*Data decoder, swapping
 * between two related layouts when one fails. The decoders share errCount and throw IOException
 * after more than five records with a bad month or day, which ends the scan. A run counts as
 * successful once at least three lines are written. Per-run state lives in instance fields that
 * phaserLocalFile resets, so concurrent calls on one instance would share it.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import util.ByteUtil;
import util.IoUtil;
import b7.Logger;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.StringUtils;

import remote.RemoteFileReader;

/**
 * ts文件，GPS数据分析
 **/

public class TsFileGpsParser implements IGpsParser {
    private final static String TAG = "TsFileGpsParser";
    private static final int TS_FLAG_COUNT = 3;
    /**
     * tsDataBuffer is filled right after the 3-byte marker, so one block's marker and payload
     * cover 191 bytes and run past the next block start; block starts are still stepped by
     * BLOCK_SIZE.
     */
    private static final int TS_DATA_COUNT = 188;
    private static final int BLOCK_SIZE = 188;
    private final byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];
    private final byte[] tsDataBuffer = new byte[TS_DATA_COUNT];
    /**
     * Holds the 74-byte text frame that follows the alternate 'G', 0x01, 0xE4 marker and one
     * skipped byte.
     */
    private final byte[] tsMstar844XDataBuffer = new byte[74];
    /**
     * Layout codes stored in dataType; -1 means no layout has been detected yet in this run.
     */
    final int dataType_MEIXIN = 1;
    final int dataType_JINGUANG = 2;
    final int dataType_YUACHANG = 3;
    final int dataType_LIANZHONGXIN = 4;
    int dataType = -1;
    /**
     * count tallies lines written by phaserLocalFile; errCount tallies bad records and is cleared
     * only at run start and by a valid handleLianZhongXinData record.
     */
    int count = 0;
    int errCount = 0;

    /**
     * Reads the remote file with ranged reads at the same block stride, decoding every block with
     * the handleLianZhongXinData layout only. It uses a local count rather than the field and does
     * not reset errCount or dataType.
     */
    @Override
    @Deprecated
    public boolean phaserHttpFile(String url, String saveTo) {
        RemoteFileReader httpFileReader = new RemoteFileReader();
        int localFileSize = httpFileReader.getLength(url);
        int fileSize = localFileSize;
        if (fileSize <= 0) {
            // An unknown or zero length falls back to 10,000,000 bytes so the loop still runs; it
            // then ends at the first block with the wrong marker.
            fileSize = 10000000;
        }
        FileWriter writer = null;
        int count = 0;
        try {
            writer = new FileWriter(saveTo);
            int i = 0;
            int j = 0;
            byte[] data;
            while ((i + BLOCK_SIZE) < fileSize) {
                int offset = j * BLOCK_SIZE;
                i = offset;
                data = httpFileReader.readBytes(url, true, offset, TS_FLAG_COUNT);
                // j is advanced before the validity check, so a failed read moves on to the next
                // block instead of retrying the same one.
                j++;
                if (data == null || data.length != TS_FLAG_COUNT) {
                    continue;
                }
                if (data[0] == 'G' && data[1] == 'C' && data[2] == 0) {
                    // Here the payload is fetched 10 bytes past the block start and decoded from
                    // its first byte, unlike the local path, which decodes from index 7 of a
                    // payload read 3 bytes in.
                    i += 10;
                    data = httpFileReader.readBytes(url, true, i, BLOCK_SIZE);
                    if (data == null || BLOCK_SIZE != data.length) {
                        continue;
                    }
                    String parserResult = handleLianZhongXinData(data, 0);
                    if (!StringUtils.isEmpty(parserResult)) {
                        writer.write(parserResult);
                        writer.write('\n');
                        count++;
                    }
                } else {
                    // stops at the first block without a GPS header
                    break;
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtil.closeQuietly(writer);
        }
        // Exceptions are logged and swallowed, so lines written before a failure still count
        // toward the three-line threshold.
        return count >= 3;
    }

    /**
     * Reads the local file block by block, detects the GPS record layout once, decodes matching
     * blocks and writes one line per decoded record. It returns true when at least three lines
     * were written.
     */
    @Override
    public boolean phaserLocalFile(String localFile, String saveTo, int fileType) {
        // Clears state left by an earlier run, since detection and the error limit depend on it.
        dataType = -1;
        count = 0;
        errCount = 0;
        RandomAccessFile accessFile = null;
        FileWriter writer = null;

        try {
            accessFile = new RandomAccessFile(localFile, "r");
            long totalSize = accessFile.length();
            // A file of at most one block yields false before the output file is created.
            if (totalSize <= BLOCK_SIZE) {
                return false;
            }
            writer = new FileWriter(saveTo);
            int blockIndex = 0;
            String parserResult = "";
            int i = 0, j = 0;
            // i runs one block ahead of the current offset j, so only blocks with room for a full
            // next block are read. For totalSize 600, blocks at 0, 188 and 376 are read, then 752
            // is not below 600 and the loop stops.
            while ((i + BLOCK_SIZE) < totalSize) {
                int offset = blockIndex * BLOCK_SIZE;
                j = offset;
                i += BLOCK_SIZE;
                blockIndex++;
                // Seeking on every pass is needed because the previous pass may have left the
                // pointer anywhere inside the block.
                accessFile.seek(j);
                int readCount = accessFile.read(tsFlagBuffer);
                if (readCount != TS_FLAG_COUNT) {
                    continue;
                }
                if (tsFlagBuffer[0] == 'G' && tsFlagBuffer[1] == 'C' && tsFlagBuffer[2] == 0) {
                    readCount = accessFile.read(tsDataBuffer);
                    if (readCount != TS_DATA_COUNT) {
                        continue;
                    }
                    int matchIndex = 0;
                    // Layout detection runs while nothing is detected or the layout is JINGUANG.
                    // It searches the payload for ASCII "gps_v", and its position becomes the
                    // decode offset. For example, a match at 20 makes handleJinGuangData read from
                    // 52.
                    if (dataType == -1 || dataType == dataType_JINGUANG) {
                        for (matchIndex = 0; matchIndex < readCount - 5; matchIndex++) {
                            if (tsDataBuffer[matchIndex] == 'g' &&
                                    tsDataBuffer[matchIndex + 1] == 'p' &&
                                    tsDataBuffer[matchIndex + 2] == 's' &&
                                    tsDataBuffer[matchIndex + 3] == '_' &&
                                    tsDataBuffer[matchIndex + 4] == 'v') {
                                dataType = dataType_JINGUANG;
                                break;
                            }
                        }
                        // When no match is found the loop leaves matchIndex at readCount - 5, so
                        // it is reset to 0 as the decode offset.
                        if (matchIndex >= (readCount - 5)) {
                            matchIndex = 0;
                        }

                        // The MEIXIN/YUACHANG choice is made once, from the first GPS block
                        // without "gps_v", and is never re-detected afterwards; only YUACHANG and
                        // LIANZHONGXIN swap later.
                        if (dataType == -1) {
                            if (tsDataBuffer[1] == 0 && tsDataBuffer[2] == 0 && tsDataBuffer[8] != 'A' &&
                                    tsDataBuffer[8] != 'B') {
                                dataType = dataType_YUACHANG;
                            } else {
                                dataType = dataType_MEIXIN;
                            }
                        }
                    }

                    if (dataType != -1) {
                        parserResult = "";
                        switch (dataType) {
                            case dataType_JINGUANG: {
                                parserResult = handleJinGuangData(tsDataBuffer, matchIndex);
                                break;
                            }
                            case dataType_MEIXIN:
                                parserResult = handleMeixinXbData(tsDataBuffer, 7);
                                break;
                            // Whichever of the NVT and LianZhongXin decoders last succeeded is
                            // tried first, because a successful fallback rewrites dataType. The
                            // case at 169 does the same in reverse.
                            case dataType_YUACHANG: {
                                parserResult = handleNvtData(tsDataBuffer, 7);
                                if (StringUtils.isEmpty(parserResult)) {
                                    parserResult = handleLianZhongXinData(tsDataBuffer, 7);
                                    if (StringUtils.isValid(parserResult)) {
                                        dataType = dataType_LIANZHONGXIN;
                                    }
                                }
                                break;
                            }
                            case dataType_LIANZHONGXIN: {
                                parserResult = handleLianZhongXinData(tsDataBuffer, 7);
                                if (StringUtils.isEmpty(parserResult)) {
                                    parserResult = handleNvtData(tsDataBuffer, 7);
                                    if (StringUtils.isValid(parserResult)) {
                                        dataType = dataType_YUACHANG;
                                    }
                                }
                                break;
                            }
                        }
                        if (!StringUtils.isEmpty(parserResult)) {
                            writer.write(parserResult);
                            writer.write('\n');
                            count++;
                        }
                    }
                } else if (tsFlagBuffer[0] == 'G' && (tsFlagBuffer[1] == 0x01 && tsFlagBuffer[2] == (byte)0xE4)) {
                    accessFile.skipBytes(1);
                    readCount = accessFile.read(tsMstar844XDataBuffer);
                    if (readCount != tsMstar844XDataBuffer.length) {
                        continue;
                    }
                    // Decodes the bytes with the platform default charset.
                    String frameData = new String(tsMstar844XDataBuffer);
                    if(frameData.length() > 0) {
                        Logger.debug(TAG, frameData);
                        String parserVideoGPRMC = ParserUtils.parseVideoGPRMC(frameData);
                        if(!StringUtils.isEmpty(parserVideoGPRMC)) {
                            writer.write(parserVideoGPRMC);
                            writer.write('\n');
                            count++;
                        }
                    }
                }

            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtil.closeFile(accessFile);
            IoUtil.closeQuietly(writer);
        }
        return count >= 3;
    }

    /**
     * HTTP text track parsing is not supported by this parser and always reports failure.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }

    /**
     * Decodes six 4-byte ints (hour, minute, second, year, month, day), four single bytes and five
     * floats, 48 bytes in all. For JINGUANG the record starts 32 bytes past the "gps_v" match. The
     * guard returns null unless all 48 bytes fit: for a 188-byte payload, 20+32=52 passes and
     * 120+32=152 fails against 140.
     */
    private String handleJinGuangData(byte[] data, int offset) throws IOException {
        if (dataType == dataType_JINGUANG) {
            offset += 32;
        }
        if (offset >= (data.length - 48)) {
            return null;
        }
        int index = 8;
        int tmpInt = ByteUtil.readInt(data, offset);
        // Adds 8 hours and wraps: a stored 18 becomes 2, and the date fields are left unchanged.
        int hour = (tmpInt + index) % 24;
        offset += 4;
        int minute = ByteUtil.readInt(data, offset);
        offset += 4;
        int second = ByteUtil.readInt(data, offset);
        offset += 4;
        int year = ByteUtil.readInt(data, offset);
        offset += 4;
        int month = ByteUtil.readInt(data, offset);
        offset += 4;
        int day = ByteUtil.readInt(data, offset);
        offset += 4;
        // A bad month or day counts toward errCount, and a sixth failure throws. A valid record
        // here does not clear the counter.
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            byte NorS = data[offset];
            offset += 1;
            // The second and third of these bytes print as the latitude and longitude labels, and
            // the fourth is skipped.
            int EorW = data[offset];
            offset += 1;
            int ewf = data[offset];
            offset += 1;
            offset += 1;
            float latFloat = ByteUtil.readFloat(data, offset);
            offset += 4;
            float lonFloat = ByteUtil.readFloat(data, offset);
            offset += 4;
            float speed = ByteUtil.readFloat(data, offset);
            if (dataType == dataType_JINGUANG) {
                // 1.852 is the knots-to-km/h factor, so a raw 10.0 prints as 18.52 km/h.
                speed *= 1.852f;
            }
            offset += 4;
            float turn = ByteUtil.readFloat(data, offset);
            offset += 4;
            float hight = ByteUtil.readFloat(data, offset);
            if (GpsDataPhraseHandler.isHightInvalid(hight)) {
                hight = 0;
            }

            // The year prints exactly as stored; the other decoders prefix "20". turn prints after
            // A: and altitude after H:.
            return String.format("%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -",
                    year, month, day, hour, minute, second, EorW, latFloat, ewf, lonFloat, speed, turn, hight
            );
        } else {
            errCount++;
            if (errCount > 5)
                throw new IOException("the gps data error count > 5");
        }
        return null;
    }

    /**
     * Reads six 4-byte ints (year, month, day, hour, minute, second), then eleven 8-byte slots:
     * the longitude label int, lon, the latitude label int, lat, speed, altitude, direction, one
     * skipped slot and three acceleration doubles. That is 112 bytes, so the record ends at index
     * 119 of the payload when started at 7.
     */
    private String handleLianZhongXinData(byte[] data, int offset) throws IOException {
        int year = ByteUtil.readInt(data, offset);
        offset += 4;
        int month = ByteUtil.readInt(data, offset);
        offset += 4;
        int day = ByteUtil.readInt(data, offset);
        offset += 4;
        // Adds 8 hours with wraparound, the same as the NVT layouts, without adjusting the day.
        int hour = (ByteUtil.readInt(data, offset) + 8) % 24;
        offset += 4;
        int minute = ByteUtil.readInt(data, offset);
        offset += 4;
        int second = ByteUtil.readInt(data, offset);
        offset += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            int ewf = ByteUtil.readInt(data, offset);
            offset += 8;
            double lon = ByteUtil.readDouble(data, offset);
            offset += 8;
            int nsIndex = ByteUtil.readInt(data, offset);
            offset += 8;
            double lat = ByteUtil.readDouble(data, offset);
            offset += 8;
            double speed = ByteUtil.readDouble(data, offset);
            offset += 8;
            double altitude = ByteUtil.readDouble(data, offset);
            offset += 8;
            double direction = ByteUtil.readDouble(data, offset);
            offset += 8;
            offset += 8;
            double accelx = ByteUtil.readDouble(data, offset);
            offset += 8;
            double accely = ByteUtil.readDouble(data, offset);
            offset += 8;
            double accelz = ByteUtil.readDouble(data, offset);

            // Prints direction after A: and altitude after H:, with the acceleration axes at three
            // decimals.
            String parserResult = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f H:%.1f -",
                    year, month, day, hour, minute, second, ewf, lon, nsIndex, lat, speed, accelx, accely, accelz,
                    direction, altitude
            );

            // This is the only decoder that clears errCount, so the limit counts bad records since
            // the last valid LianZhongXin record.
            errCount = 0;
            return parserResult;
        } else {
            errCount++;
            if (errCount > 5)
                throw new IOException("the gps data error count > 5");
        }
        return null;
    }


    /**
     * Reads single signed bytes for flag and date/time, where values above 127 come out negative,
     * and applies no hour shift. After validation it reads the hemisphere labels, status, an
     * unsigned-short speed, a turn byte within a 2-byte slot, four ints and two unsigned shorts.
     */
    private String handleMeixinXbData(byte[] data, int offset) throws IOException {
        int flag = data[offset++];
        int year = data[offset++];
        int month = data[offset++];
        int day = data[offset++];
        int hour = data[offset++];
        int minute = data[offset++];
        int second = data[offset++];
        offset++;

        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            offset++;
            int ewf = data[offset++];
            int ewFf = data[offset++];
            int status = data[offset++];
            int speed = ByteUtil.readUnsignedShort(data, offset);
            offset += 2;
            int turn = data[offset];
            offset += 2;
            int latitude = ByteUtil.readInt(data, offset);
            offset += 4;
            int longitude = ByteUtil.readInt(data, offset);
            offset += 4;
            int direction = ByteUtil.readInt(data, offset);
            offset += 4;
            int altitude = ByteUtil.readInt(data, offset);
            offset += 4;
            // width is stored in hundreds, so a raw 12 becomes 1200.
            int width = ByteUtil.readUnsignedShort(data, offset) * 100;
            offset += 2;
            int extraValue = ByteUtil.readUnsignedShort(data, offset);

            // Coordinates are scaled by 10000 (raw 3112345 prints as 311.234500) and speed by 100
            // (6543 prints as 65.43).
            String parserResult = String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                    year, month, day, hour, minute, second, ewf, latitude / 10000.0, ewFf, longitude / 10000.0, status,
                    (double) altitude, speed / 100.0, (double) direction, flag, turn, width, extraValue);
            // only north latitude / east longitude records are accepted
            if (ewf != 'N' || ewFf != 'E') {
                Logger.warn(TAG, "latDouble error");
                return null;
            }
            return parserResult;
        } else {
            errCount++;
            if (errCount > 5)
                throw new IOException("the gps data error count > 5");
        }
        return null;
    }

    /**
     * Uses the same 48-byte layout as handleJinGuangData but prefixes the year with "20". It is
     * called only while dataType is YUACHANG or LIANZHONGXIN, so the decode offset stays 7, which
     * passes the fit guard, and speed is printed unscaled.
     */
    private String handleNvtData(byte[] data, int offset) throws IOException {
        if (dataType == dataType_JINGUANG) {
            offset += 32;
        }
        if (offset >= (data.length - 48)) {
            return null;
        }
        int index = 8;
        int tmpInt = ByteUtil.readInt(data, offset);
        // Shifts the hour forward 8 with wraparound: a stored 23 becomes 7.
        int hour = (tmpInt + index) % 24;
        offset += 4;
        int minute = ByteUtil.readInt(data, offset);
        offset += 4;
        int second = ByteUtil.readInt(data, offset);
        offset += 4;
        int year = ByteUtil.readInt(data, offset);
        offset += 4;
        int month = ByteUtil.readInt(data, offset);
        offset += 4;
        int day = ByteUtil.readInt(data, offset);
        offset += 4;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            byte NorS = data[offset];
            offset += 1;
            int EorW = data[offset];
            offset += 1;
            int ewf = data[offset];
            offset += 1;
            offset += 1;
            float latFloat = ByteUtil.readFloat(data, offset);
            offset += 4;
            float lonFloat = ByteUtil.readFloat(data, offset);
            offset += 4;
            float speed = ByteUtil.readFloat(data, offset);
            if (dataType == dataType_JINGUANG) {
                speed *= 1.852f;
            }
            offset += 4;
            float turn = ByteUtil.readFloat(data, offset);
            offset += 4;
            float hight = ByteUtil.readFloat(data, offset);
            if (GpsDataPhraseHandler.isHightInvalid(hight)) {
                hight = 0;
            }
            return String.format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -",
                    year, month, day, hour, minute, second, EorW, latFloat, ewf, lonFloat, speed, turn, hight
            );
        } else {
            errCount++;
            if (errCount > 5)
                throw new IOException("the gps data error count > 5");
        }
        return null;
    }

}

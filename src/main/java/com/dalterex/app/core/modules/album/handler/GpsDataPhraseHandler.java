/*
 * Pulls GPS fixes out of recorded files, either on local disk or fetched by HTTP range reads, and
 * writes them as one text line per fix to a separate GPS file. Each entry point tries a fixed
 * chain of format-specific parsers and stops at the first that reports success; parsers that write
 * the same output path may leave partial output behind, so failed output is deleted at the end.
 * Parser objects are created lazily on first need and kept in fields, so one handler reuses them
 * across calls. The static helpers decode big-endian ints, zero-terminated strings and fixed-size
 * records, and check whether a result file holds a usable fix.
 */
package com.dalterex.app.core.modules.album.handler;

import app.config.AppConfig;
import util.IoUtil;
import b7.Logger;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.handler.parser.BotaiSpGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.ICatchSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.MstarSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.NvtSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.TsFileGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.ViiSocGpsParser;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;

import gps.GpsInfo;

import utils.FlagParser;
import utils.FileUtils;
import util.StringUtils;

import remote.RemoteFileReader;

public class GpsDataPhraseHandler {

    /**
     * Returns the index of the first zero byte at or after start, or bytes.length when there is
     * none; e.g. {'a','b',0} from 0 gives 2, and a start at or past the end gives bytes.length.
     */
    public static int findStringEndPos(byte[] bytes, int start) {
        for (int i = start; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                return i;
            }
        }

        return bytes.length;
    }

    private static final int BLOCK_SIZE = 188;
    private static final int TS_DATA_COUNT = 112;
    private static final int BLOCK_BUFFER_SIZE = 128;
    private static final int TS_FLAG_COUNT = 3;
    /**
     * Minimum number of written lines for the record-based paths to report success, and also how
     * many leading lines isGpsTxtValid inspects.
     */
    public static final int VALID_GPS_COUNT = 3;

    private static String TAG = "GpsDataPhraseHandler";

    private byte[] size4ByteBuffer = new byte[4];
    private byte[] dataHeadBuffer = new byte[20];
    private byte[] dataBlockBuffer = new byte[BLOCK_BUFFER_SIZE];
    private byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];
    private byte[] tsDataBuffer = new byte[TS_DATA_COUNT];

    public GpsDataPhraseHandler() {

    }

    /**
     * Succeeds only when the read fills the whole buffer, then decodes its first four bytes
     * big-endian; a short read gives -1, so the buffer must hold at least four bytes.
     */
    public static long getInt(RandomAccessFile file, byte[] buffer) throws IOException {

        if (file.read(buffer) == buffer.length) {
            return byteArrayToInt(buffer, 0);
        }
        return -1;
    }

    /**
     * Decodes the buffer with the platform default charset up to its first zero byte; a short read
     * gives an empty string.
     */
    public static String getString(RandomAccessFile file, byte[] buffer) throws IOException {

        if (file.read(buffer) == buffer.length) {
            return new String(buffer, 0, findStringEndPos(buffer, 0));
        }
        return "";
    }


    /**
     * Returns false without touching the network when the device is not allowed online GPS
     * parsing; otherwise tries the tail-marker scan (devType 2 only), then the ViiSocGpsParser,
     * then the "&&&&" trailer format, stopping at the first success.
     */
    public boolean phaserHttpVideoFile(Device dev, String httpUrl,
                                       String gpsPath) {
        Logger.info(TAG, " start phaserHttpVideoFile for:" + httpUrl);

        if(!DeviceUtils.isOnlineGpsAllowed(dev)){
            Logger.info(TAG, "end phaserHttpVideoFile for: unSupport video pharse gps data.");
            return false;
        }

        boolean rst = false;

        if (dev.devType == 2) {
            rst = phaserMstarHttpVideoFile(httpUrl, gpsPath);
        }

        if (!rst) {
            if (viiSocGpsParser == null) {
                viiSocGpsParser = new ViiSocGpsParser();
            }

            rst = viiSocGpsParser.phaserHttpFile(httpUrl, gpsPath);
        }

        if (!rst) {
            rst = phaserFhHttpFile(httpUrl, gpsPath);
        }

        Logger.info(TAG, "end phaserHttpVideoFile for:" + httpUrl
                + ", gps path:" + gpsPath + ",ret;" + rst);

        // Any attempt may have created or partly written gpsPath before failing, so a failed run
        // removes the file.
        if (!rst) {
            File gpsFile = new File(gpsPath);
            if (gpsFile.exists()) {
                gpsFile.delete();
            }
        }

        return rst;
    }

    /**
     * Created on first use by the parse methods and reused on later calls.
     */
    private BotaiSpGpsParser botaiSpGpsParser;
    private ViiSocGpsParser viiSocGpsParser;
    private ICatchSocGpsParser iCatchSocGpsParser;
    private TsFileGpsParser tsFileGpsParser;
    private MstarSocGpsParser mstarSocGpsParser;
    private NvtSocGpsParser nvtSocGpsParser;

    public static final String GPS_HOLD_SUFFIX = "_pd";

    /**
     * Uses track.localHolderUrl as a marker: if it exists the file is treated as already handled
     * and true is returned without parsing. The marker is created before parsing and removed only
     * when the output is valid, so a file whose parse failed is not parsed again on later calls.
     */
    public boolean phraseLocalVideoFile(String localVideoPath, VTrack track, int index) {
        Logger.info(TAG, "start tp phrase gps info from :" + localVideoPath);

        String fileName = FileUtils.getFileName(localVideoPath).toLowerCase();

        // Names starting with "video_" are skipped yet reported as success.
        if (fileName.startsWith("video_")) {
            Logger.info(TAG, "end tp phrase gps info from :" + localVideoPath + ", rst: unsupport.");
            return  true;
        }

        File phaserFile = new File(track.localHolderUrl);
        if (phaserFile.exists()) {
            Logger.info(TAG, "end tp phrase gps info from :" + localVideoPath + ", rst: placeHold exist.");
            return true;
        }

        try {
            // A failure to create the marker is only logged; parsing still goes ahead.
            phaserFile.createNewFile();
            Logger.info(TAG, "tp phrase gps info from :" + localVideoPath + ", create hold place.");
        } catch (IOException e) {
            Logger.error(TAG, e);
        }

        boolean rst = false;
        // The ICatchSocGpsParser runs only in AppMode.onreal.
        if (DalterexSDK.appMode == AppMode.onreal) {
            if (iCatchSocGpsParser == null) {
                iCatchSocGpsParser = new ICatchSocGpsParser();
            }

            rst = iCatchSocGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        // Any name ending in "ts" takes this branch, and its result replaces whatever the
        // preceding attempt returned.
        if(localVideoPath.toLowerCase().endsWith("ts")){
            if (tsFileGpsParser == null) {
                tsFileGpsParser = new TsFileGpsParser();
            }

            rst = tsFileGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        // From here each parser runs only while none has succeeded; all write to the same
        // track.localUrl, so the order decides which format wins.
        if (!rst) {
            if (viiSocGpsParser == null) {
                viiSocGpsParser = new ViiSocGpsParser();
            }
            rst = viiSocGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        if (!rst) {
            if (botaiSpGpsParser == null) {
                botaiSpGpsParser = new BotaiSpGpsParser();
            }

            rst = botaiSpGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        if(!rst) {
            if (nvtSocGpsParser == null) {
                nvtSocGpsParser = new NvtSocGpsParser();
            }

            rst = nvtSocGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        if (!rst) {
            rst = phraseMstarFile(localVideoPath, track.localUrl);
        }

        if (!rst) {
            if (mstarSocGpsParser == null) {
                mstarSocGpsParser = new MstarSocGpsParser();
            }

            rst = mstarSocGpsParser.phaserLocalFile(localVideoPath, track.localUrl, index);
        }

        // A parser's success is not trusted alone: the written file must also pass isGpsTxtValid,
        // or it is deleted and the marker kept. The returned value is still the parser's own
        // result.
        if (!rst || !isGpsTxtValid(track.localUrl)) {
            // delete invalid
            FileUtils.deleteFile(track.localUrl);
        }else{
            phaserFile.delete();
        }

        Logger.info(TAG, "end tp phrase gps info from :" + localVideoPath + ", rst:" + rst);

        return rst;
    }

    /**
     * Searches backward from the file end for a "gsen" or "gsea" marker, then walks back over
     * 32-byte records from just before it until the four bytes "gps0" are found, and formats the
     * records in between. The writer opens first, so gpsPath is created or emptied even when
     * nothing is found.
     */
    private boolean phraseMstarFile(String localVideoFile, String gpsPath) {
        long fileLen;
        long beginTimes = System.currentTimeMillis();
        long videoHeadFlag = 0;
        RandomAccessFile raf = null;
        Writer writer = null;
        int  gpsCount = 0;
        try {
            writer = new FileWriter(gpsPath);
            raf = new RandomAccessFile(localVideoFile, "r");
            fileLen = raf.length();

            // A file of 8 bytes or fewer is rejected, leaving an empty output file.
            if (fileLen <= 8) {
                return false;
            }

            byte[] buffer = new byte[102400];

            //find videoHeadFlag
            for(int i = 1; i <= 5; i++){
                // Window i starts 102400*i bytes before the end and is read only when it lies
                // fully inside the file; for a 250000-byte file windows start at 147600 and 45200,
                // and later ones are skipped.
                if( 102400*i < fileLen ){
                    long ret = 102400*i;
                    raf.seek(raf.length()-ret);
                    raf.read(buffer);

                    // Scanning backward makes the last marker in the window win. For a marker
                    // starting at j-3 = 1000 in the first window of a 250000-byte file,
                    // videoHeadFlag = 250000 - (102400 - 1000) = 148600; a "gsea" match adds 29 to
                    // that offset.
                    for(int j = 102399; j >= 3; j--){
                        if(buffer[j] == 'n' && buffer[j-1] == 'e' && buffer[j-2] == 's' && buffer[j-3] == 'g'){
                            videoHeadFlag = raf.length() - (ret-(j-3));
                            break;
                        }
                        if(buffer[j] == 'a' && buffer[j-1] == 'e' && buffer[j-2] == 's' && buffer[j-3] == 'g'){
                            videoHeadFlag = raf.length() - (ret-(j-3))+29;
                            break;
                        }
                    }
                    // Stops at the first window holding a marker; windows move toward the file
                    // start, so the marker nearest the end is used.
                    if(videoHeadFlag == 0){
                        continue;
                    }else{
                        break;
                    }
                }
            }

            // Record walking starts 32 bytes before the marker; with no marker videoHeadFlag stays
            // 0 and the loop below never runs.
            long curPos = videoHeadFlag - 32;
            // stays 0 when no "gps0" head is found
            long gpsStartPos = 0;

            byte[] notesFlagBuffer = new byte[4];
            int readSize = 0;
            int gpsNodeCount = 1;
            int i = 1;
            // Step i reads the 4 bytes just before curPos - 32*i; on a "gps0" match gpsNodeCount
            // equals i, so the records fill [curPos - 32*i, curPos), e.g. i = 3 gives 96 bytes.
            // The walk ends at the file start or after 10000 steps, and gpsStartPos then stays 0.
            while (videoHeadFlag > 0 && i <= 10000) {
                readSize = 32 * i + 4;
                if (curPos - readSize > 0) {
                    raf.seek(curPos - readSize);
                    raf.read(notesFlagBuffer);
                    //notesFlagBuffer == "gps0"
                    if (notesFlagBuffer[0] == 'g' && notesFlagBuffer[1] == 'p' && notesFlagBuffer[2] == 's' && notesFlagBuffer[3] == '0') {
                        gpsStartPos = curPos - 32 * i;

                        break;
                    }
                } else {
                    break;
                }

                gpsNodeCount++;
                i++;
            }

            // Needs a found head and at least VALID_GPS_COUNT records before reading anything.
            if (videoHeadFlag > 0 && gpsStartPos > 0 && gpsNodeCount >= VALID_GPS_COUNT) {
                byte[] gpsDataBuffer = new byte[32 * gpsNodeCount];

                raf.seek(gpsStartPos);
                raf.read(gpsDataBuffer);

                String str = null;
                int p = 0;
                int i_num = 0;
                // Records rejected by phaserMstarGpsLine are skipped, so success depends on the
                // number of lines actually written, not the number of records.
                while (i_num < gpsNodeCount){
                    str = phaserMstarGpsLine(gpsDataBuffer, p);
                    if(str != null){
                        writer.write(str);
                        writer.write("\n");

                        gpsCount++;
                    }
                    p += 32;
                    i_num++;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtil.closeQuietly(raf);
            IoUtil.closeQuietly(writer);
        }

        Logger.info(TAG, "phraseMstarFile cost:" + (System.currentTimeMillis() - beginTimes) + ",count:" + gpsCount);
        return gpsCount >= VALID_GPS_COUNT;
    }

    /**
     * Same marker and "gps0" search as phraseMstarFile, but over HTTP range reads. Each backward
     * step is a separate 4-byte request, capped at 3000 steps, and the output file is opened only
     * after a head is found, so a miss leaves no file behind.
     */
    private boolean phaserMstarHttpVideoFile(String httpUrl, String localPath) {
        long t1 = System.currentTimeMillis();
        RemoteFileReader reader = new RemoteFileReader();

        long gpsFootFlag = 0;

        int gpsCount = 0;
        int fileLen = reader
                .getFileLength(httpUrl);

        // Both a failed length query and an empty file end the attempt here.
        if (fileLen <= 0) {
            Logger.warn(TAG, "can't get file length:" + httpUrl);
            return false;
        }

        FileWriter writer = null;
        try {
            // find gps block head
            for (int j = 1; j <= 5; j++) {
                long offset100k = fileLen - 100 * 1024 * j;
                if (offset100k <= 0) {
                    continue;
                }

                final byte[] buffer = reader.readRange(httpUrl, true, offset100k,
                        100 * 1024);

                // Windows starting at or before offset 0, and range reads that come back short or
                // null, are skipped rather than failing the whole search.
                if (buffer == null || buffer.length != 100 * 1024) {
                    continue;
                }

                for (int i = buffer.length - 1; i >= 3; i--) {
                    if (buffer[i] == 'n' && buffer[i - 1] == 'e'
                            && buffer[i - 2] == 's' && buffer[i - 3] == 'g') {
                        gpsFootFlag = fileLen - (100 * 1024 * j - (i - 3));
                        break;
                    }

                    if (buffer[i] == 'a' && buffer[i - 1] == 'e'
                            && buffer[i - 2] == 's' && buffer[i - 3] == 'g') {
                        gpsFootFlag = fileLen + 29
                                - (100 * 1024 * j - (i - 3));
                        break;
                    }
                }

                if (gpsFootFlag > 0) {
                    break;
                }
            }

            if (gpsFootFlag > 0) {
                long preGpsHead = gpsFootFlag - 32;
                int j = 1;
                int gpsNodeCount = 1;
                // stays 0 when no "gps0" head is found
                long gpsHeadPos = 0;
                // At a match gpsNodeCount equals j, so the block read below is j records of 32
                // bytes starting at gpsHeadPos.
                while (j <= 3000) {
                    long startPos = 32 * j;
                    long headGps = preGpsHead - (startPos + 4);

                    if (headGps <= 0) {
                        break;
                    }

                    byte[] gpsHead = reader.readRange(httpUrl, true, headGps, 4);
                    if (gpsHead != null && gpsHead.length == 4) {
                        if (gpsHead[0] == 'g' && gpsHead[1] == 'p'
                                && gpsHead[2] == 's' && gpsHead[3] == '0') {
                            gpsHeadPos = preGpsHead - (j * 32);
                            break;
                        }
                    }

                    gpsNodeCount++;
                    j++;
                }

                if (gpsHeadPos > 0 && gpsNodeCount >= VALID_GPS_COUNT) {
                    writer = new FileWriter(localPath);

                    int gpsNodeLen = 32 * gpsNodeCount;
                    byte[] buffer = reader.readRange(httpUrl, true,
                            gpsHeadPos, gpsNodeLen);

                    if (buffer != null && buffer.length == gpsNodeLen) {
                        int startGpsDataPos = 0;
                        // When bytes 2 and 3 are zero and byte 4 is not, records are decoded from
                        // offset 4. The (p + 32) bound below then drops the last record instead of
                        // reading past the buffer.
                        if (buffer[2] == 0 && buffer[3] == 0 && buffer[4] != 0) {
                            startGpsDataPos = 4;
                        }

                        int p = startGpsDataPos;
                        int i_num = 0;
                        String str;
                        while (i_num < gpsNodeCount && (p + 32) <= buffer.length) {
                            str = phaserMstarGpsLine(buffer, p);
                            if (str != null) {
                                writer.write(str);
                                writer.write("\n");

                                gpsCount++;

                            }
                            p += 32;
                            i_num++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtil.closeQuietly(writer);
        }

        Logger.info(TAG, "phrase http MstarFile cost:" + (System.currentTimeMillis() - t1) + ",count:" + gpsCount);
        return gpsCount >= VALID_GPS_COUNT;
    }

    /**
     * Decodes one 32-byte record: latitude double at 0, longitude double at 8, altitude float at
     * 16, speed short at 20, then single bytes for year, month, day, hour, minute, second,
     * direction and the avail flag at 22 to 29, and lock at 30. Returns a formatted line only when
     * avail is 1 and the month and day pass isLineDataValid, otherwise null.
     */
    private String phaserMstarGpsLine(byte[] gpsNodeBuffer, int startIndex) {
        double latitude = AppConfig.bytesToDouble(gpsNodeBuffer, startIndex);
        startIndex += 8;
        char latitudeGpsFlag = (latitude < 0 ? 'S' : 'N');

        double longitude = AppConfig.bytesToDouble(gpsNodeBuffer, startIndex);
        char longitudeGpsFlag = 'E';
        if (longitude < 0) {
            longitudeGpsFlag = 'W';
        }
        startIndex += 8;

        double altitude = AppConfig.bytesToFloat(gpsNodeBuffer,
                startIndex);
        startIndex += 4;

        int speedValue = AppConfig.bytesToShort(gpsNodeBuffer, startIndex);
        startIndex += 2;

        int year = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int month = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int day = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int hour = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int minute = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int second = gpsNodeBuffer[startIndex];
        startIndex += 1;

        int direction = gpsNodeBuffer[startIndex];

        startIndex += 1;
        int avail = gpsNodeBuffer[startIndex];

        startIndex += 1;
        int lock = gpsNodeBuffer[startIndex];

        if (avail == 0x01 && isLineDataValid(month, day)) {
            // The two-digit year byte is printed after a literal "20"; direction fills the "A:"
            // field and altitude the "H:" field with one decimal.
            return (String.format(
                            "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d km/h - - - A:%d H:%.1f -",
                            year, month, day, hour, minute, second,
                            latitudeGpsFlag, latitude, longitudeGpsFlag,
                            longitude, speedValue, direction, altitude));
        }

        return null;
    }

    /**
     * Reads the last 8 bytes: the first four must be "&&&&" and the next four give the length of
     * the GPS block counted back from the file end, trailer included. Only lengths between 1 and
     * 102399 bytes are fetched.
     */
    private boolean phaserFhHttpFile(String httpUrl, String localPath) {
        RemoteFileReader reader = new RemoteFileReader();

        int fileLength = reader.getFileLength(httpUrl);
        // Only -1 counts as an unknown length here.
        if (fileLength == -1) {
            return false;
        }
        byte[] gpsLenBuffer = reader.readRange(httpUrl, true, fileLength - 8, 8);
        if (gpsLenBuffer == null || gpsLenBuffer.length != 8) {
            return false;
        }

        String flag = new String(gpsLenBuffer, 0, 4);
        if (!flag.equalsIgnoreCase("&&&&")) {
            return false;
        }

        int gpsBlockLen = (int) FlagParser.bytesToLong(
                gpsLenBuffer, 4);
        if ((gpsBlockLen < 100 * 1024) & gpsBlockLen > 0) {
            byte[] buffer = reader.readRange(httpUrl, true, fileLength - gpsBlockLen, gpsBlockLen);

            if (buffer == null || buffer.length != gpsBlockLen) {
                return false;
            }

            FileWriter writer = null;
            try {
                writer = new FileWriter(localPath);
                return phraseBytesData(buffer, writer, gpsBlockLen);
            } catch (IOException e) {
                Logger.error(TAG, e);
                return false;
            } finally {
                IoUtil.closeQuietly(writer);
                File gpsFile = new File(localPath);
                // This runs after the return value is computed, so an output file under 100 bytes
                // is deleted whatever the result.
                if (gpsFile.exists() && gpsFile.length() < 100) {
                    gpsFile.delete();
                }
            }
        }

        return false;
    }

    /**
     * Reads a zero-terminated string every 128 bytes starting at offset 92 and stops before the
     * last 8 bytes. For gpsDataLen 1000 it reads offsets 92, 220, ... up to 988, which is 8
     * records. Blank strings are skipped, and each written line is also logged.
     */
    public static boolean phraseBytesData(byte[] dataBuffer, FileWriter writer,
                                    int gpsDataLen) throws IOException {
        String line;
        int i = 80 + 4 + 8;
        int gpsCount = 0;
        while (i < gpsDataLen - 8) {
            int endLineIndex = findStringEndPos(dataBuffer, i);
            line = new String(dataBuffer, i, endLineIndex - i);

            if (line.trim().length() > 0) {
                Logger.info(TAG, line);
                writer.write(line);
                writer.write("\n");
                gpsCount++;
            }

            i += 128;
        }

        return gpsCount >= VALID_GPS_COUNT;
    }

    /**
     * Big-endian: the first byte is the most significant. Each byte is masked to unsigned first,
     * so {0x00,0x00,0x01,0x02} gives 258, and a first byte of 0x80 or more yields a negative int.
     */
    public static int byteArrayToInt(byte[] buffer, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (buffer[i + offset] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }

    /**
     * Checks ranges only, not days per month; month 2 with day 31 passes.
     */
    public static boolean isLineDataValid(int month, int day) {
        return (day > 0 && day <= 31) && (month > 0 && month <= 12);
    }

    /**
     * Looks only at the first VALID_GPS_COUNT lines, with blank lines counting toward that limit,
     * and returns true at the first line GpsInfo marks valid. Three blank lines followed by a
     * valid one therefore give false. A missing path, a directory or any exception also gives
     * false.
     */
    public static boolean isGpsTxtValid(String tripPath) {
        File tripFile = new File(tripPath);
        InputStreamReader fileStreamReader = null;

        try {
            if (tripFile.isFile() && tripFile.exists()) {
                fileStreamReader = new InputStreamReader(
                        new FileInputStream(tripFile));
                BufferedReader gpsFileReader = new BufferedReader(
                        fileStreamReader);
                String line;
                int i = 0;
                while ((line = gpsFileReader.readLine()) != null && i < VALID_GPS_COUNT) {
                    if (StringUtils.isEmpty(line.trim())) {
                        i++;
                        continue;
                    }

                    GpsInfo gpsInfo = new GpsInfo(line);
                    if (gpsInfo.valid) {
                        return true;
                    }
                    i++;
                }

                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Closing the InputStreamReader also closes the FileInputStream it wraps.
            IoUtil.closeQuietly(fileStreamReader);
        }
    }

    /**
     * Heights from 0 to 9999 inclusive count as valid; anything outside returns true.
     */
    public static boolean isHightInvalid(float hight) {
        return hight > 9999 || hight < 0;
    }
}

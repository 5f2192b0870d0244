package app.config;

/**
 * Runtime state of the GoPlus (devApiType 7) camera session, and the little-endian readers for the
 * camera's binary GPS records.
 */
public class AppConfig {
    /** Live stream transport: 0 UDP, 1 TCP. */
    public static int previewMode = 0;
    public static boolean isNoSdCard = false;
    /** The camera's mode; 0 is video. */
    public static int curMode = 0;
    public static int curCaptureOrRecordMode = 0;

    /** Album files live in the app's own folders (StorageMgr), so deleting them needs no consent. */
    public static boolean needsDeletePermission() {
        return false;
    }

    /** Starts playing the camera's file number index (GoPlus command; the camera library is absent). */
    public static void startPlayback(int index) {
    }

    public static void stopPlayback() {
    }

    public static double bytesToDouble(byte[] b, int off) {
        long v = 0;
        for (int i = 7; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return Double.longBitsToDouble(v);
    }

    public static float bytesToFloat(byte[] b, int off) {
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return Float.intBitsToFloat(v);
    }

    public static short bytesToShort(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
    }
}

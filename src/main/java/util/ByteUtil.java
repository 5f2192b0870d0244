package util;

/** Reads little-endian numbers from a byte array at an offset, as the cameras write them. */
public class ByteUtil {

    public static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static int readUnsignedShort(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    public static float readFloat(byte[] b, int off) {
        return Float.intBitsToFloat(readInt(b, off));
    }

    public static double readDouble(byte[] b, int off) {
        long lo = readInt(b, off) & 0xffffffffL;
        long hi = readInt(b, off + 4) & 0xffffffffL;
        return Double.longBitsToDouble(hi << 32 | lo);
    }
}

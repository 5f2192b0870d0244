/*
 * Groups pure byte helpers for XOR checksums and big-endian int packing with a radius constant, a
 * scale constant and integer lookup tables. The helpers share no state and only read their
 * arguments, and the tables are read by index.
 */
package fileio;

public class GeoTables
{
    public static byte xorBytes(byte seed, byte[] buffer, int offset, int length)
    {
        // XOR-folds length bytes starting at offset into seed; for example, seed 0 over {0x0F,
        // 0xF0} gives 0xFF. An index past the array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < length; ++ i)
            seed ^= buffer[i + offset];
        return seed;
    }

    public static byte xorChecksum(byte[] buffer)
    {
        return xorChecksumRange(buffer, 0, buffer.length);
    }

    public static byte xorChecksumRange(byte[] buffer, int offset, int length)
    {
        // Starting from zero makes the checksum of an empty range zero, and any byte XORed in
        // twice cancels out.
        return xorBytes((byte) 0, buffer, offset, length);
    }


    public static byte highestByte(int input)
    {
        // The unsigned shift and the mask isolate bits 24 to 31; for input 0x12345678 this gives
        // 0x12, and the three helpers below give 0x34, 0x56 and 0x78.
        return (byte) (input >>> 24 & 0xFF);
    }

    public static byte upperMiddleByte(int input)
    {
        return (byte) (input >>> 16 & 0xFF);
    }

    public static byte lowerMiddleByte(int input)
    {
        return (byte) (input >>> 8 & 0xFF);
    }

    public static byte lowestByte(int input)
    {
        return (byte) (input >>> 0 & 0xFF);
    }

    public static int packInt(byte a, byte b, byte c, byte d)
    {
        // Masking each byte with 0xFF stops sign extension, so (byte) 0x80 adds 0x80 rather than a
        // run of one bits; packInt undoes the four byte helpers above.
        return ((a & 0xFF) << 24) | ((b & 0xFF) << 16) | ((c & 0xFF) << 8) | (d & 0xFF);
    }

    public static int readInt(byte[] buffer, int offset)
    {
        // Reads four bytes big-endian, with the first byte most significant; offset + 3 must lie
        // inside the buffer.
        return packInt(buffer[offset], buffer[offset + 1], buffer[offset + 2], buffer[offset + 3]);
    }

    public static final double EARTH_RADIUS = 6378137.0;

    /**
     * The last sineTable entry equals this value, so dividing that entry by it gives exactly 1.0.
     */
    public static final int DOUBLE_AND_INT32_OFFSET = 100000;

    /*
     * Per-degree lookup tables stored as scaled integers.
     */
    public static final int[] sineSmallTable = {
            0, 174, 349, 524, 699, 874, 1051, 1227, 1405, 1583, 1763, 1943, 2125, 2308,
            2493, 2679, 2867, 3057, 3249, 3443, 3639, 3838, 4040, 4244, 4452, 4663, 4877,
            5095, 5317, 5543, 5773, 6008, 6248, 6494, 6745, 7002, 7265, 7535, 7812, 8097,
            8390, 8692, 9004, 9325, 9656, 9999, 10355, 10723, 11106, 11503, 11917, 12348,
            12799, 13270, 13763, 14281, 14825, 15398, 16003, 16642, 17320, 18040, 18807,
            19626, 20503, 21445, 22460, 23558, 24750, 26050, 27474, 29042, 30776, 32708,
            34874, 37320, 40107, 43314, 47046, 51445, 56712, 63137, 71153, 81443, 95143,
            114300, 143006, 190811, 286362, 572899, 1100000
    };

    /**
     * Rises from 0 at index 0 to 100000 at index 90, with 91 entries in all.
     */
    public static final int[] sineTable = {
            0, 1745, 3489, 5233, 6975, 8715, 10452, 12186, 13917, 15643, 17364, 19080,
            20791, 22495, 24192, 25881, 27563, 29237, 30901, 32556, 34202, 35836, 37460,
            39073, 40673, 42261, 43837, 45399, 46947, 48480, 49999, 51503, 52991, 54463,
            55919, 57357, 58778, 60181, 61566, 62932, 64278, 65605, 66913, 68199, 69465,
            70710, 71933, 73135, 74314, 75470, 76604, 77714, 78801, 79863, 80901, 81915,
            82903, 83867, 84804, 85716, 86602, 87461, 88294, 89100, 89879, 90630, 91354,
            92050, 92718, 93358, 93969, 94551, 95105, 95630, 96126, 96592, 97029, 97437,
            97814, 98162, 98480, 98768, 99026, 99254, 99452, 99619, 99756, 99862, 99939,
            99984, 100000
    };

    public static final int[] meridianArcTable = {
            110576, 110577, 110578, 110580, 110583, 110586, 110591, 110595, 110601, 110607,
            110613, 110620, 110628, 110637, 110646, 110656, 110666, 110677, 110688, 110700,
            110713, 110726, 110739, 110753, 110767, 110782, 110798, 110813, 110830, 110846,
            110863, 110880, 110898, 110915, 110933, 110952, 110970, 110989, 111008, 111027,
            111046, 111066, 111085, 111104, 111124, 111143, 111163, 111182, 111202, 111221,
            111241, 111260, 111279, 111298, 111316, 111335, 111353, 111371, 111388, 111406,
            111423, 111439, 111456, 111471, 111487, 111502, 111517, 111531, 111544, 111557,
            111570, 111582, 111594, 111605, 111615, 111625, 111634, 111643, 111651, 111658,
            111665, 111671, 111677, 111681, 111685, 111689, 111692, 111694, 111695, 111696,
            100000000
    };

    /**
     * Falls steadily to 0 at its last entry.
     */
    public static final int[] parallelArcTable = {
            111321, 111305, 111254, 111170, 111052, 110901, 110716, 110497, 110245, 109960,
            109641, 109289, 108904, 108487, 108036, 107552, 107036, 106488, 105907, 105294,
            104649, 103972, 103264, 102524, 101753, 100952, 100119, 99257, 98364, 97441,
            96488, 95506, 94495, 93455, 92386, 91290, 90165, 89013, 87834, 86628, 85395,
            84137, 82852, 81542, 80208, 78848, 77465, 76057, 74627, 73173, 71697, 70199,
            68679, 67138, 65577, 63995, 62394, 60773, 59134, 57476, 55801, 54108, 52399,
            50674, 48933, 47176, 45405, 43621, 41822, 40011, 38187, 36352, 34505, 32647,
            30780, 28902, 27016, 25122, 23219, 21310, 19394, 17472, 15544, 13612, 11675,
            9735, 7791, 5846, 3898, 1949, 0
    };
}

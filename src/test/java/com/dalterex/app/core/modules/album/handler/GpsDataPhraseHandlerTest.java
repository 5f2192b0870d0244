/*
 * Checks GpsDataPhraseHandler.phraseLocalVideoFile on two built-up video layouts: GPS records
 * inside 188-byte transport stream packets, and a trailer near the end of an MP4-named file. Each
 * test writes the bytes to a TemporaryFolder file, parses it into a VTrack and reads the fixes
 * back with getGnrmcs. Both cases check that south and west come out as negative coordinates.
 */
package com.dalterex.app.core.modules.album.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import gps.GpsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsDataPhraseHandlerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        StorageMgr.reInitGlobalPath(RuntimeEnvironment.getApplication());
    }

    /** TS packets "GC\0" + 7 bytes + a Novatek record: h m s y M d (ints), 'A' N|S E|W 0, lat lon speed dir alt. */
    public static byte[] tsVideo() {
        // Five packets are allocated but only four are filled, so the last 188 bytes stay zero and
        // exactly four fixes are expected.
        ByteBuffer b = ByteBuffer.allocate(5 * 188).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            b.position(i * 188);
            // Each packet starts with the three marker bytes, and the record starts at offset 10,
            // past seven bytes left zero.
            b.put(new byte[]{'G', 'C', 0}).position(i * 188 + 10);
            // Six little-endian ints in the order the Javadoc gives; only the seconds field
            // varies, taking i, so each fix has its own time.
            b.putInt(4).putInt(30).putInt(i).putInt(24).putInt(5).putInt(17);
            // Packet 3 switches to S and W, which the test expects as negative latitude and
            // longitude.
            b.put(new byte[]{'A', (byte) (i < 3 ? 'N' : 'S'), (byte) (i < 3 ? 'E' : 'W'), 0});
            b.putFloat(22.5f).putFloat(113.75f).putFloat(36f).putFloat(90f).putFloat(12.5f);
        }
        return b.array();
    }

    @Test
    public void tsVideoGivesTrackLines() throws IOException {
        String video = write("A0001.ts", tsVideo());
        VTrack track = new VTrack(video);

        // A true return means fixes were found, and no file should remain at localHolderUrl
        // afterwards.
        assertTrue(new GpsDataPhraseHandler().phraseLocalVideoFile(video, track, 0));
        assertFalse(new File(track.localHolderUrl).exists());
        List<GpsInfo> fixes = track.getGnrmcs(false);
        assertEquals(4, fixes.size());
        GpsInfo first = fixes.get(0);
        assertEquals(22.5, first.latitude, 1e-4);
        assertEquals(113.75, first.longitude, 1e-4);
        assertEquals(36f, first.speed, 0.01f);
        assertEquals(12.5f, first.altitude, 0.01f);
        assertEquals(-22.5, fixes.get(3).latitude, 1e-4);
        assertEquals(-113.75, fixes.get(3).longitude, 1e-4);
    }

    /** MStar trailer: "gps0", 32-byte records, 32 bytes, "gsen" in the file's last 100 KiB. */
    @Test
    public void mstarTrailerKeepsSouthAndWest() throws IOException {
        // The trailer starts at 100000, inside the last 100 KiB (102400 bytes) of the 110000-byte
        // file, where the Javadoc says the parser looks.
        ByteBuffer b = ByteBuffer.allocate(110000).order(ByteOrder.LITTLE_ENDIAN);
        b.position(100000);
        b.put("gps0".getBytes());
        for (int i = 0; i < 3; i++) {
            // Each record is 16 + 4 + 2 + 10 = 32 bytes; coordinates are stored already negative,
            // and the test expects the short 40, not the float 520, as the speed.
            b.putDouble(-33.5).putDouble(-70.25).putFloat(520f).putShort((short) 40);
            b.put(new byte[]{24, 5, 17, 8, 0, (byte) i, 90, 1, 0, 0});
        }
        // Leaves the 32 zero bytes between the last record and the gsen marker that the Javadoc
        // layout calls for.
        b.position(b.position() + 32);
        b.put("gsen".getBytes());
        String video = write("B0001.MP4", b.array());
        VTrack track = new VTrack(video);

        assertTrue(new GpsDataPhraseHandler().phraseLocalVideoFile(video, track, 0));
        List<GpsInfo> fixes = track.getGnrmcs(false);
        assertEquals(3, fixes.size());
        assertEquals(-33.5, fixes.get(2).latitude, 1e-6);
        assertEquals(-70.25, fixes.get(2).longitude, 1e-6);
        assertEquals(40f, fixes.get(2).speed, 0.01f);
    }

    /**
     * Writes the bytes to a new file in the rule's temporary folder and returns its path; the rule
     * removes the folder after each test.
     */
    private String write(String name, byte[] data) throws IOException {
        File f = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getPath();
    }
}

/*
 * Tests WmMachineBt's framed protocol over a BleConnector whose write and read calls are
 * overridden. Writes are collected and reads only counted, so each test plays the accessory by
 * calling onWritten with a captured frame and onRead with a reply. Callbacks reach events through
 * the main looper, which drain runs. Frames as shown start and end with 0x7e, escape an inner 0x7e
 * as 7d 02, and carry before the closing flag an XOR of the unescaped bytes between the flags.
 */
package com.dalterex.app.core.custom.ble.ruizhun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterex.app.core.custom.ble.ruizhun.WmMachineBt.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fileio.CallbackDispatcher;

/** Drives WmMachineBt as BleConnector would: captures its writes and feeds it the accessory's replies. */
@RunWith(RobolectricTestRunner.class)
public class WmMachineBtTest {
    /**
     * Progress strings and Result values in arrival order; written keeps every frame passed to
     * writeValue, and reads counts how often the machine asked for a reply.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private int reads;
    private WmMachineBt machine;

    @Before
    public void setUp() {
        CallbackDispatcher.init();
        machine = new WmMachineBt(RuntimeEnvironment.getApplication(), new WmMachineBt.StatusListener() {
            @Override
            public void onProgress(String prog) {
                events.add(prog);
            }

            @Override
            public void onResult(Result statusCode) {
                events.add(statusCode);
            }
        });
        // Both overrides report success without touching a radio, so the machine proceeds as if
        // each write and read request went out.
        machine.bleConnection = new BleConnector(RuntimeEnvironment.getApplication(), machine,
                "0000ae00-0000-1000-8000-00805f9b34fb", "0000ae10-0000-1000-8000-00805f9b34fb") {
            @Override
            public boolean writeValue(byte[] data) {
                written.add(data);
                return true;
            }

            @Override
            public synchronized boolean readValue() {
                reads++;
                return true;
            }
        };
        // MTU 507 lets the frames in the first two tests go out whole; each onMtuChanged call also
        // shows up as a CONNECT_OK event, which is why drains start with one.
        machine.onMtuChanged(507);
    }

    /**
     * Narrows each int to a byte so frames can be written in unsigned hex such as 0xff; values
     * above 0x7f become negative bytes, as they are in the captured frames.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    /** Runs the posted callbacks, as the main thread would between radio events. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so posted callbacks reach events, then returns a copy and clears the list, so
     * each assertion sees only events since the previous drain.
     */
    private List<Object> drain() {
        idle();
        List<Object> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    @Test
    public void infoRequestReadsTheDeviceInfo() {
        assertEquals(Arrays.asList(Result.CONNECT_OK), drain());
        machine.sendInit();
        assertArrayEquals(b(0x7e, 0xff, 0xff, 0x7e), written.get(0));
        // Reporting the write as done is what makes the machine ask for a reply, so reads reaches
        // 1 only after this.
        machine.onWritten(written.get(0));
        assertEquals(1, reads);
        // a reply with a wrong checksum is refused
        machine.onRead(b(0x7e, 0x0f, 0x01, 0xc1, 0x01, 0x41, 0x00, 0x7e));
        // The proper checksum would be 0f^01^c1^01^41^00 = 0x8f, so the 00 is refused; the write's
        // progress and SEND_OK still come before SEND_ERROR, and the device id stays "0".
        assertEquals(Arrays.asList("00.00", Result.SEND_OK, Result.SEND_ERROR), drain());
        assertEquals("0", machine.getDeviceId());

        // firmware 0x047e (its 7e escaped), id "ABC", bootloader 2010
        machine.onRead(b(0x7e, 0x0f, 0x03, 0xc0, 0x04, 0x00, 0x00, 0x04, 0x7d, 0x02, 0xc1, 0x03, 0x41, 0x42, 0x43,
                0xc4, 0x04, 0x00, 0x00, 0x07, 0xda, 0x2d, 0x7e));
        // Checksum check: XOR of 0f through da, with the escaped pair 7d 02 counted as one 7e,
        // gives 0x2d.
        assertEquals(Arrays.asList(Result.OK), drain());
        assertEquals("ABC", machine.getDeviceId());
        // The expected texts put thousands before the point and the unpadded remainder after: 1150
        // gives "1.150" and 2010 gives "2.10".
        assertEquals("1.150", machine.getFirmwareVersionText());
        assertEquals("2.10", machine.getBootloaderVersionText());
    }

    @Test
    public void settingsAreReadAndWrittenBack() {
        machine.sendEnd();
        // The end command frame has a single command byte, so its checksum equals it: fd.
        assertArrayEquals(b(0x7e, 0xfd, 0xfd, 0x7e), written.get(0));
        machine.onWritten(written.get(0));
        // car mode 2; speed alarm 1 (60, 120); radar speed limit extra 1, 80 (5, 255)
        machine.onRead(b(0x7e, 0x0d, 0x03, 0xa2, 0x01, 0x02, 0xa8, 0x03, 0x01, 0x3c, 0x78,
                0xa9, 0x04, 0x01, 0x50, 0x05, 0xff, 0x47, 0x7e));
        // After the count 03, each item is type, length, then that many bytes: a2 with value 2; a8
        // with extra 1 and params 60 and 120; a9 with extra 1, value 80 and params 5 and 255.
        assertEquals(Arrays.asList(Result.CONNECT_OK, "00.00", Result.SEND_OK, Result.OK), drain());
        assertEquals(3, machine.getItemCount());
        assertEquals(WmMachineBt.CAR_MOD, machine.getItemType(0));
        assertEquals(120, machine.getItemParam2(1));
        assertEquals(1, machine.getItemExtra(2));
        assertEquals(80, machine.getItemValue(2));

        machine.setItemValue(0, 3);
        machine.sendConfig();
        // Written back, the items lose their length bytes; a2 carries the new value 3, the others
        // go out as read, and the XOR of fe through ff gives the checksum b3.
        assertArrayEquals(b(0x7e, 0xfe, 0x03, 0xa2, 0x03, 0xa8, 0x01, 0x3c, 0x78,
                0xa9, 0x01, 0x50, 0x05, 0xff, 0xb3, 0x7e), written.get(1));
        machine.onWritten(written.get(1));
        // A bare 0e reply, checksum 0e, is taken as the acknowledgement that ends in OK.
        machine.onRead(b(0x7e, 0x0e, 0x0e, 0x7e));
        assertEquals(Arrays.asList("00.00", Result.SEND_OK, Result.OK), drain());

        // a packet too small for the whole config: it goes out in full frames
        machine.onMtuChanged(8);
        machine.sendConfig();
        // The expected frame is exactly 8 bytes counting flags and checksum, so the value given to
        // onMtuChanged is used as the whole packet size.
        assertArrayEquals(b(0x7e, 0xfe, 0x03, 0xa2, 0x03, 0xa8, 0xf4, 0x7e), written.get(2));
    }

    @Test
    public void dataGoesOutAsHeaderThenRawChunks() {
        // With 20-byte packets the 30 data bytes split into a 20-byte and a 10-byte chunk, which
        // go out unframed after the header.
        machine.onMtuChanged(20);
        byte[] data = new byte[30];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        machine.sendRawData(data);
        idle();
        // payload xor eb, length 30
        assertArrayEquals(b(0x7e, 0xed, 0xeb, 0x00, 0x00, 0x00, 0x1e, 0x18, 0x7e), written.get(0));
        machine.onWritten(written.get(0));
        // The 1c reply to the header starts the chunks; the test reports each chunk written before
        // the next one appears in written.
        machine.onRead(b(0x7e, 0x1c, 0x00, 0x1c, 0x7e));
        idle();
        machine.onWritten(written.get(1));
        idle();
        machine.onWritten(written.get(2));
        assertEquals(3, written.size());
        assertArrayEquals(Arrays.copyOf(data, 20), written.get(1));
        assertArrayEquals(Arrays.copyOfRange(data, 20, 30), written.get(2));
        // Two reads in all, for a header plus two chunks, so the chunks do not each ask for a
        // reply.
        assertEquals(2, reads);
        machine.onRead(b(0x7e, 0x1c, 0x00, 0x1c, 0x7e));
        assertEquals(Arrays.asList(Result.CONNECT_OK, Result.CONNECT_OK, "00.00", Result.SEND_OK, "33.33",
                "66.66", Result.OK), drain());
    }
}

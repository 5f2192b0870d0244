/*
 * Feeds MStarDeviceMsgHelper hand-built replies and checks what ends up in the album and on the
 * Device. An XML DCIM listing is parsed into videos and photos by type and published to
 * RemoteResService. A key/value state map fills battery, card, version, serial and tone values.
 * Then two heartbeat maps show recording starting, and stopping once the card is reported missing.
 * The state test first has CameraMenu load its fallback table, because the helper reads settings
 * through device.cmdMap.
 */
package app.device.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.XmlMsg;

import java.io.StringReader;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import app.menu.CameraMenu;

@RunWith(RobolectricTestRunner.class)
public class MStarDeviceMsgHelperTest {
    private final Device device = new Device();

    @Before
    public void setUp() {
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        device.devType = 2;
    }

    /**
     * Builds an XmlMsg whose DOM document is parsed from the given string, the same form the
     * helper reads a camera reply in.
     */
    private static XmlMsg reply(String xml) throws Exception {
        XmlMsg msg = new XmlMsg();
        msg.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return msg;
    }

    @Test
    public void fileListReachesTheAlbum() throws Exception {
        // Only the first reply holds data; the two null entries check that parseFileList skips
        // missing replies.
        CmdResult[] replies = {reply("<DCIM><amount>3</amount>"
                + "<file><name>/SD/Normal/A.MOV</name><format time=\"60.5\">mov</format><size>2048</size>"
                + "<time>2024-05-01 10:00:00</time><GPSPATH>/SD/GPS/A.TXT</GPSPATH></file>"
                + "<file><name>/SD/Normal/B.MOV</name><format>mov</format><size>1024</size><time>2024-05-01 10:01:00</time></file>"
                + "<file><name>/SD/Photo/C.JPG</name><format>jpeg</format><size>100</size><time>2024-05-01 10:02:00</time></file>"
                + "</DCIM>"), null, null};
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;

        assertEquals(3, MStarDeviceMsgHelper.parseAmount(replies[0]));
        // type 0 keeps the videos, type 1 the photos
        MStarDeviceMsgHelper.notifyRemoteFileList(new ArrayList<RemoteFile>(), MStarDeviceMsgHelper.parseFileList(device, replies, 0), 0, device);
        // The first call passes an empty list and this one passes null, so both forms of the first
        // argument are exercised.
        MStarDeviceMsgHelper.notifyRemoteFileList(null, MStarDeviceMsgHelper.parseFileList(device, replies, 1), 1, device);

        // Only the two .MOV files are in the playback list, and B (10:01) comes before A (10:00),
        // so the later time is listed first.
        assertEquals(2, remote.playbackFileList.size());
        RemoteVideo b = (RemoteVideo) remote.playbackFileList.get(0);
        assertEquals("B.MOV", b.name);
        // B has no duration and no track of its own: it takes none from A
        assertEquals(0, b.duration);
        assertNull(b.gpsPath);
        RemoteVideo a = (RemoteVideo) remote.playbackFileList.get(1);
        assertEquals("/SD/Normal/A.MOV", a.remoteUrl);
        assertEquals(2048, a.fileSize);
        // The expected time comes from SimpleDateFormat in the default time zone, so the helper
        // must read the <time> text the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:00:00").getTime(), a.createTime);
        // A time attribute of "60.5" gives a duration of 60, with the fraction dropped, and
        // endTime is startTime plus that duration.
        assertEquals(60, a.duration);
        assertEquals(a.startTime + 60, a.endTime);
        assertEquals("/SD/GPS/A.TXT", a.gpsPath);
        assertEquals(1, remote.eventFileList.size());
        assertEquals("C.JPG", remote.eventFileList.get(0).name);
    }

    @Test
    public void stateReplyUpdatesTheDevice() throws Exception {
        // no menu file to be had: loadMenu falls back to the built-in table
        try (ServerSocket closed = new ServerSocket(0)) {
            // Binding port 0 picks a free port, and the socket closes at the end of this block, so
            // nothing listens at the address the menu is fetched from.
            device.ipAddrStr = "127.0.0.1:" + closed.getLocalPort();
        }
        CameraMenu menu = new CameraMenu();
        menu.loadMenu(device);
        device.cmdMap = menu;
        MStarDeviceMsgHelper helper = new MStarDeviceMsgHelper();

        Map<String, String> values = new HashMap<>();
        values.put("camera.battery.level", "100");
        values.put("camera.menu.sdinfo", "ready");
        values.put("camera.menu.cardinfo.lifetimetotal", "29.5G");
        values.put("camera.menu.cardinfo.remainlifetime", "512M");
        values.put("camera.menu.fwversion", "model15,V1.2$abc");
        values.put("camera.menu.sn", "SN123");
        values.put("camera.menu.tone", "OFF");
        helper.updateBattery(device, values);
        helper.updateDevUuid(device, values);
        helper.updateParams(device, values);

        assertEquals(100, device.status.batteryCapactiy);
        assertEquals(0, device.status.getBatteryStatus());
        // "29.5G" is read in binary units: 29.5 × 1024³ = 31675383808 bytes.
        assertEquals(31675383808L, device.sdCapacity);
        assertEquals(512L * 1024 * 1024, device.params.sdFree);
        assertTrue(device.status.isStorageCanWork());
        // The version is the text between the comma and the "$" in "model15,V1.2$abc".
        assertEquals("V1.2", device.version);
        assertEquals("SN123", device.devUuid);
        assertEquals(0, device.params.toneSwitch);

        // the status heartbeat: recording, then the card pulled out stops it
        Map<String, String> beat = new HashMap<>();
        beat.put("camera.preview.mjpeg.status.record", "Recording");
        helper.updateRecordStatus(AbsApi.Basic_Msg_MailBox_2, device, beat);
        assertTrue(device.recordInfo.isStarted);
        // The same map is sent again with the card status added, so record status and the missing
        // card arrive in a single heartbeat.
        beat.put("camera.menu.cardinfo.cardstatus", "NONE");
        helper.updateRecordStatus(AbsApi.Basic_Msg_MailBox_2, device, beat);
        assertEquals(99, device.status.sdcardState);
        assertFalse(device.recordInfo.isStarted);
    }
}

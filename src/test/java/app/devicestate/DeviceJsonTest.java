/*
 * Checks the JSON side: AlbumHelper takes folder arrays and page replies into RemoteResService,
 * and DeviceStateParser fills a Device from separate state objects. Each folder's files are
 * published to the list that folder maps to in the assertions (loop to playback, emr to warn,
 * event to event, park to park). The paged path parses one folder from a TransportResponse and
 * publishes it by a numeric type. The state test runs each parser method once and then checks the
 * fields each one sets.
 */
package app.devicestate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.TransportResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceJsonTest {
    private final Device device = new Device();

    @Before
    public void setUp() {
        DalterexSDK.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void albumFoldersReachTheAlbumService() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json accepts; the last park
        // entry has no files key at all, and parsing must not fail on it.
        JSONArray album = new JSONArray("[{folder:'loop',count:2,files:["
                + "{name:'/sd/loop/L1.MP4',createtime:1700000000,size:2048,type:2,duration:60},"
                + "{name:'/sd/loop/L2.MP4',createtime:1700000060,size:1024,type:2,duration:60}]},"
                + "{folder:'emr',count:1,files:[{name:'/sd/emr/E1.MP4',createtime:1700000120,size:10,type:2,duration:30}]},"
                + "{folder:'event',count:1,files:[{name:'/sd/photo/P1.JPG',createtime:1700000200,size:300,type:1}]},"
                + "{folder:'park',count:0,files:[]},{folder:'park',count:0}]");
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;

        AlbumHelper.notifyFoldersFileList(device, album);
        // L2 was created 60 s after L1 and is listed first, so the later file leads the list.
        assertEquals("L2.MP4", remote.playbackFileList.get(0).name);
        RemoteVideo loop = (RemoteVideo) remote.playbackFileList.get(1);
        assertEquals("/sd/loop/L1.MP4", loop.remoteUrl);
        // createtime is given in seconds and stored in milliseconds: 1700000000 × 1000.
        assertEquals(1700000000000L, loop.createTime);
        // size is multiplied by 1024 (2048 becomes 2097152), and endTime is createtime plus
        // duration: 1700000000 + 60 = 1700000060.
        assertEquals(2048 * 1024L, loop.fileSize);
        assertEquals(1700000060L, loop.endTime);
        assertEquals(1, remote.warnFileList.get(0).makeType);
        assertEquals(1, remote.eventFileList.get(0).mediaType);
        assertTrue(remote.parkFileList.isEmpty());

        // The paged query: one folder a page, published by type (2 = emr).
        TransportResponse page = new TransportResponse();
        // The page carries only the emr folder, album.get(1), so after it is published the warn
        // list holds exactly E1.
        page.data = new JSONArray().put(album.get(1));
        List<RemoteFile> files = AlbumHelper.parseRemoteFiles(device, page);
        AlbumHelper.notifyFileList(files, 2, device);
        assertEquals("E1.MP4", remote.warnFileList.get(0).name);
        assertEquals(1, remote.warnFileList.size());
    }

    @Test
    public void stateMessagesFillTheDevice() throws Exception {
        DeviceStateParser parser = new DeviceStateParser();
        parser.parseDeviceInfo(device, new JSONObject("{uuid:'u1',softver:'V1.2',hwver:'H1',ssid:'CAM',bssid:'aa:bb',camnum:2,curcamid:1,wifireboot:1}"));
        parser.parseModelInfo(device, new JSONObject("{model:'M1',company:'ACME',sp:'SP',soc:'eeasy'}"));
        parser.parseBattery(device, new JSONObject("{capacity:80,charge:1}"));
        parser.parseSdCard(device, new JSONObject("{status:0,total:30000,free:10000}"));
        parser.parseRecordStatus(device, new JSONObject("{value:1}"));
        parser.parseRecordDuration(device, new JSONObject("{duration:90}"));
        parser.parseStreamInfo(device, new JSONObject("{rtsp:'rtsp://cam/live',transport:'tcp',port:5000}"));

        assertEquals("u1", device.devUuid);
        assertEquals("V1.2", device.version);
        // camnum 2 becomes the options "0" and "1", and curcamid 1 selects the second of them.
        assertArrayEquals(new String[]{"0", "1"}, device.params.camNumOptions);
        assertEquals(1, device.params.camNumIndex);
        assertTrue(device.params.needRebootWifi);
        assertEquals("ACME", device.brand);
        assertEquals("eeasy", device.soc);
        assertEquals(80, device.status.batteryCapactiy);
        assertEquals(5, device.status.getBatteryStatus());
        // total and free are in MB: 30000 × 1024 × 1024 bytes, and used is 30000 − 10000 = 20000
        // MB.
        assertEquals(30000L * 1024 * 1024, device.sdCapacity);
        assertEquals(20000L * 1024 * 1024, device.params.sdUsed);
        assertTrue(device.recordInfo.isStarted);
        // A duration of 90 seconds is stored as 90000 milliseconds.
        assertEquals(90000, device.recordInfo.times);
        assertEquals("rtsp://cam/live", device.streamLiveUrl);
        assertEquals(5000, device.mailSocketPort);
    }
}

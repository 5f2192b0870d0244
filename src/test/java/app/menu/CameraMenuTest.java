/*
 * Checks how CameraMenu builds its command table, keyed by AbsApi constant names, from two
 * sources: a camera's menu XML fetched over HTTP, or a built-in table when the fetch fails. Each
 * test sets a Device's supplier code and host:port and calls load. The first test serves CAMMENU
 * from a local HttpServer at /cammenu.xml. The second test points at a port that was open only
 * briefly, so no server is expected there, and checks the fallback table shaped by the supplier
 * code.
 */
package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraMenuTest {

    /**
     * Menu XML served to the app: a live stream path, menus whose id attribute is the camera
     * property and whose items give value ids and labels, one with a description child, and an
     * empty Ver menu.
     */
    private static final String CAMMENU = "<?xml version=\"1.0\"?><camera>"
            + "<livePath>rtsp://cam/liveRTSP/av1</livePath>"
            + "<menu id=\"Videores\" title=\"Resolution\"><item id=\"1440P30\">1440P</item><item id=\"1080P30\">1080P</item></menu>"
            + "<menu id=\"LoopingVideo\" title=\"Loop\"><item id=\"1MIN\">1 min</item><item id=\"3MIN\">3 min</item></menu>"
            + "<menu id=\"GSensor\" title=\"G-sensor\"><description>Shock</description><item id=\"ON\">On</item><item id=\"OFF\">Off</item></menu>"
            + "<menu id=\"Flicker\" title=\"Flicker\"><item id=\"50Hz\">50Hz</item><item id=\"60Hz\">60Hz</item></menu>"
            + "<menu id=\"Language\" title=\"Language\"><item id=\"EN\">English</item></menu>"
            + "<menu id=\"Ver\" title=\"version\"/></camera>";

    @Before
    public void setUp() {
        // Runs before each test so each one starts from StorageMgr global paths bound to the
        // current Robolectric application.
        StorageMgr.reInitGlobalPath(RuntimeEnvironment.getApplication());
    }

    /**
     * createForDevice and loadMenu both run before getItems; loadMenu takes the device again and,
     * as the first test shows, also writes the live stream URL from the XML into it.
     */
    private Map<String, CgiCommand> load(Device device) {
        CameraMenu menu = CameraMenu.createForDevice(device);
        menu.loadMenu(device);
        return menu.getItems();
    }

    @Test
    public void buildsTableFromTheCamerasMenuFile() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back into
        // device.ipAddrStr, so the test needs no fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cammenu.xml", exchange -> {
            byte[] body = CAMMENU.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, which matches CAMMENU.length() here only
            // because the text is ASCII.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Device device = new Device();
            device.sp = "ROADRAY";
            device.ipAddrStr = "127.0.0.1:" + server.getAddress().getPort();
            Map<String, CgiCommand> items = load(device);

            // The URL is a set command with the menu id and an empty value to append to, while
            // property carries the Camera.Menu. prefix; values and labels keep the XML order.
            CgiCommand res = items.get(AbsApi.Config_Video_RecordResolution.name());
            assertEquals("set&property=Videores&value=", res.url);
            assertEquals("Camera.Menu.Videores", res.property);
            assertArrayEquals(new String[]{"1440P30", "1080P30"}, res.values);
            assertArrayEquals(new String[]{"1440P", "1080P"}, res.labels);
            // an ON/OFF pair is stored OFF first; a description is no value
            assertArrayEquals(new String[]{"OFF", "ON"}, items.get(AbsApi.Config_Snapshot_SensorLevel.name()).values);
            assertEquals("Shock", items.get(AbsApi.Config_Snapshot_SensorLevel.name()).description);
            // A menu with no items, such as Ver, becomes a get command on its full Camera.Menu.Ver
            // property rather than a set.
            assertEquals("get&property=Camera.Menu.Ver", items.get(AbsApi.DEV_GET_VERSION.name()).url);
            assertEquals("rtsp://cam/liveRTSP/av1", device.streamLiveUrl);
            // keyed built-in settings give way to the menu; unkeyed app commands stay
            assertFalse(items.containsKey(AbsApi.Config_Video_Exposure.name()));
            assertEquals("set&property=SD0&value=format", items.get(AbsApi.Manage_Sdcard_Format.name()).url);
            assertEquals("get&property=Camera.Menu.*", items.get(AbsApi.Config_All_Items_Value.name()).url);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fallsBackToTheBuiltInTableShapedBySupplier() throws IOException {
        int port;
        // Binds an ephemeral port and closes it at once, so the address built from it is expected
        // to fail the menu fetch and send loadMenu to its built-in table.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Device device = new Device();
        device.sp = "ROADRAY";
        device.ipAddrStr = "127.0.0.1:" + port;
        Map<String, CgiCommand> items = load(device);

        assertArrayEquals(new String[]{"1080P30", "720P30"}, items.get(AbsApi.Config_Video_RecordResolution.name()).values);
        // SoundProfile: its own record command and exposure steps, and no motion detection
        assertArrayEquals(new String[]{"record", "record"}, items.get(AbsApi.Media_Video_SetRecordStatus.name()).values);
        assertEquals(17, items.get(AbsApi.Config_Video_Exposure.name()).values.length);
        assertFalse(items.containsKey(AbsApi.Config_Motion_Detect.name()));

        // Only the supplier code changes before a fresh load; the SD-card format command is
        // expected to stay the same for this supplier too.
        device.sp = "HUIYING";
        assertEquals("set&property=SD0&value=format", load(device).get(AbsApi.Manage_Sdcard_Format.name()).url);
    }
}

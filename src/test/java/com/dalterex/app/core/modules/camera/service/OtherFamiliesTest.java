/*
 * Runs one discovery, connect and disconnect cycle against a StandInCamera of each family in the
 * parameter table, once for each row. setUp points camera HTTP at the local host and limits the
 * supported device types to the row's devApiType. It then starts the SDK and the family's
 * StandInCamera, and fakes the phone's Wi-Fi so that the camera's address is the DHCP server. The
 * test checks that discovery returns the row's type, address and reported identity fields, that
 * connect returns 0, and that the camera's mailClients count fits keepsLink before and after
 * disconnect.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import com.dalterex.app.PhoneWifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import http.HttpConnection;
import standin.camera.StandInCamera;
import util.ThreadUtils;

/** Detection, connect and disconnect of the families beside NVT, MStar, Vii and iCatch. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OtherFamiliesTest {
    /**
     * Family name handed to StandInCamera.start; it also labels the run.
     */
    private final String family;
    private final int type;
    private final String address;
    /**
     * Space-separated field names; reported() keeps a field only when this string contains its
     * name, so "ssid pwd" compares only the SSID and the password.
     */
    private final String identity;
    /**
     * Chooses the link count expected from mailClients while connected: true means 1, false means
     * 0.
     */
    private final boolean keepsLink;
    private StandInCamera camera;
    private CameraService service;

    /**
     * Each row becomes one run of the whole class, and "{0}" names that run after its family
     * string.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> families() {
        return Arrays.asList(new Object[][] {
                // stand-in family, devApiType, the camera's address, what it tells of itself, keeps a link
                {"hisnet", 3, "192.168.0.1", "ssid pwd", false},
                {"apmode", 4, "192.168.1.1", "ssid pwd", true},
                {"pancam", 5, "192.168.1.1", "ssid", true},
                {"allwin", 6, "192.168.10.1", "ssid model brand version", false},
                {"goplus", 7, "192.168.100.1", "ssid pwd model version", true},
                {"huiying", 9, "192.168.201.1", "ssid pwd", false},
        });
    }

    public OtherFamiliesTest(String family, int type, String address, String identity, boolean keepsLink) {
        this.family = family;
        this.type = type;
        this.address = address;
        this.identity = identity;
        this.keepsLink = keepsLink;
    }

    @Before
    public void setUp() {
        HttpConnection.cameraHost = "127.0.0.1";
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{type};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        camera = StandInCamera.start(family);
        joinWifi(camera.state.ssid, address);
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed mid-test, so a camera left connected is released
        // before its StandInCamera stops.
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        // These are static fields, so they are reset to null to keep the next row or test class
        // from inheriting this row's values.
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    /** Puts the phone on the camera's Wi-Fi, the camera being its DHCP server. */
    private static void joinWifi(String ssid, String address) {
        PhoneWifi.join(ssid, null);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // Splitting needs the escaped dot because split takes a regular expression.
        String[] octets = address.split("\\.");
        // Walks the octets from last to first, shifting left 8 bits each time, so octets w, x, y,
        // z end up as z<<24 | y<<16 | x<<8 | w, with the first octet in the lowest byte.
        for (int i = 3; i >= 0; i--) {
            dhcp.serverAddress = dhcp.serverAddress << 8 | Integer.parseInt(octets[i]);
        }
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The fields of an identity that the family tells of itself. */
    private String reported(String ssid, String pwd, String model, String brand, String version) {
        String[] names = {"ssid", "pwd", "model", "brand", "version"};
        String[] values = {ssid, pwd, model, brand, version};
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (identity.contains(names[i])) {
                fields.append(names[i]).append('=').append(values[i]).append(' ');
            }
        }
        // Each kept field ends in a space; if identity names none of the five, both sides are
        // empty and the comparison passes.
        return fields.toString();
    }

    private void waitForLinks(int count) {
        // Polls every 100 ms for up to 3 s, because links open and close on other threads after
        // connect and disconnect return.
        long end = System.currentTimeMillis() + 3000;
        while (camera.mailClients() != count && System.currentTimeMillis() < end) {
            ThreadUtils.sleep(100);
        }
        // Reads the count again after the loop, so a timeout fails with the last value seen.
        assertEquals(count, camera.mailClients());
    }

    @Test
    public void isDetectedConnectedAndDisconnected() {
        Device device = service.deviceDiscover(null);

        assertEquals(type, device.devApiType);
        assertEquals(address, device.ipAddrStr);
        // Both sides go through reported() with the same identity, so fields that this family does
        // not report are left out on both sides.
        assertEquals(reported(camera.state.ssid, camera.state.passphrase, camera.state.model, camera.state.brand, camera.state.version),
                reported(device.ssid, device.wifiPwd, device.model, device.brand, device.version));

        // deviceConnect returns 0 on success.
        assertEquals(0, service.deviceConnect(device));
        assertTrue(service.isCurDevConnected());
        waitForLinks(keepsLink ? 1 : 0);
        // the heartbeat's status poll is answered, so the camera stays connected
        assertTrue(service.cmdSender.getMediaRecordStatus(device).hasResponse());

        service.deviceDisconnect(device);

        assertFalse(device.isConnected());
        // After disconnect every family must drop to zero links, whatever keepsLink was.
        waitForLinks(0);
    }
}

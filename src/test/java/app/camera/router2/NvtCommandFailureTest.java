/*
 * Checks that commands sent to an NVT device with no camera answering fail with a code of -1 and
 * no response, rather than throwing. A command with no text in the NVT table also comes back as
 * -1, and fetchDeviceConfig still returns the model taken from the SocDetectInfo it was given.
 */
package app.camera.router2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.TransportResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.detect.SocConfig;
import app.detect.SocDetectInfo;
import http.HttpConnection;
import parser.ResponseParser;
import w2.ApiExecutor;

/** Commands to an NVT camera that is not there (nothing listens on 127.0.0.1:80 here). */
@RunWith(RobolectricTestRunner.class)
public class NvtCommandFailureTest {

    /**
     * cameraHost is a static field shared across tests, so it is cleared here to keep later test
     * classes from inheriting the loopback host.
     */
    @After
    public void tearDown() {
        HttpConnection.cameraHost = null;
    }

    @Test
    public void noCameraGivesFailedResultsNotErrors() {
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        HttpConnection.cameraHost = "127.0.0.1";
        Device device = new Device();
        device.devApiType = 1;
        device.ipAddrStr = SocConfig.DFT_IPADDR_NVT;
        // The command map has to be built from the device after devApiType and ipAddrStr are set,
        // because ApiExecutor looks up each command's text through it.
        device.cmdMap = SettingsFactory.createCmdSender(device);

        TransportResponse reply = ApiExecutor.execute(device, AbsApi.DEV_GET_VERSION);
        assertEquals(-1, reply.code);
        assertFalse(reply.hasResponse());
        // a command the NVT table has no text for is not sent
        assertEquals(-1, ApiExecutor.execute(device, AbsApi.Alarm_Laser).code);

        // The config fetch reaches no camera either, yet the model set on the detect info ("M1")
        // still appears in the config it returns.
        SocDetectInfo info = new SocDetectInfo();
        info.model = "M1";
        assertEquals("M1", SettingsFactory.fetchDeviceConfig(info, new ResponseParser()).model);
    }
}

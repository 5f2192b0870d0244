/*
 * Runs SocDetector.detectByType on two more camera families. With the app config holding a
 * recorded IP and the StandInCamera answering on loopback, type 3 detection keeps the recorded
 * address. A loopback server on CamWrapper.COMMAND_PORT that takes requests but never answers must
 * make type 7 detection return null. tearDown disconnects the CamWrapper singleton and clears the
 * recorded IP and the host, so neither test leaks state into the other.
 */
package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import config.AppConfigHolder;
import http.HttpConnection;
import standin.camera.StandInCamera;
import tortenia.com.GPCamLib.CamWrapper;

@RunWith(RobolectricTestRunner.class)
public class OtherFamiliesDetectTest {

    @Before
    public void setUp() {
        HttpConnection.cameraHost = "127.0.0.1";
        DalterexSDK.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // CamWrapper is a singleton, so a connection left open by the type 7 probe would otherwise
        // carry over into the next test.
        CamWrapper.getComWrapperInstance().disconnect();
        AppConfigHolder.getInstance().ip = null;
        HttpConnection.cameraHost = null;
    }

    @Test
    public void aHisnetCameraAtTheRecordedAddressKeepsThatAddress() {
        AppConfigHolder.getInstance().ip = "192.168.0.9";
        StandInCamera camera = StandInCamera.start("hisnet");
        try {
            assertEquals("192.168.0.9", new SocDetector().detectByType(3).ipaddr);
        } finally {
            camera.stop();
        }
    }

    @Test
    public void aGoPlusLinkThatAnswersNothingIsNoCamera() throws IOException {
        // Closing the server socket at the end of the try block also stops the reader thread,
        // because accept or read then throws and that exception is caught.
        try (ServerSocket silent = new ServerSocket()) {
            silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), CamWrapper.COMMAND_PORT));
            new Thread(() -> {
                try (Socket client = silent.accept()) {
                    // Reads and throws away bytes until the client closes the connection, so the
                    // detector's writes succeed but it never gets a reply.
                    while (client.getInputStream().read() != -1) {
                        // takes the requests and answers none
                    }
                } catch (IOException e) {
                    // closed
                }
            }).start();

            assertNull(new SocDetector().detectByType(7));
        }
    }
}

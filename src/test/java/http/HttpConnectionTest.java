/*
 * Checks that mapUrl sends camera addresses to cameraHost when it is set, keeping scheme, port,
 * path and query, and that loopback addresses and host names pass through unchanged.
 */
package http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class HttpConnectionTest {

    @After
    public void tearDown() {
        HttpConnection.cameraHost = null;
    }

    @Test
    public void cameraAddressesAreMappedToTheSettingPortsKept() {
        // With cameraHost null, addresses are returned as given.
        assertEquals("http://192.168.1.254/?custom=1&cmd=3029", HttpConnection.mapUrl("http://192.168.1.254/?custom=1&cmd=3029"));
        HttpConnection.cameraHost = "127.0.0.1";
        assertEquals("http://127.0.0.1/?custom=1&cmd=3029", HttpConnection.mapUrl("http://192.168.1.254/?custom=1&cmd=3029"));
        assertEquals("http://127.0.0.1:8082/api/x", HttpConnection.mapUrl("http://192.168.10.1:8082/api/x"));
        assertEquals("rtsp://127.0.0.1/xxxx.mov", HttpConnection.mapUrl("rtsp://192.168.1.254/xxxx.mov"));
        // loopback and names are no camera addresses
        assertEquals("http://127.0.0.2:80/a", HttpConnection.mapUrl("http://127.0.0.2:80/a"));
        assertEquals("http://update.example/a", HttpConnection.mapUrl("http://update.example/a"));
        // mapHost maps a bare camera address, no URL around it.
        assertEquals("127.0.0.1", HttpConnection.mapHost("192.72.1.1"));
    }
}

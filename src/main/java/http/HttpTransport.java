package http;

import transport.TransportLayer;

/**
 * The HTTP transport; encodeUrl false sends request URLs as they are.
 */
public class HttpTransport extends TransportLayer {
    public boolean encodeUrl = true;
}

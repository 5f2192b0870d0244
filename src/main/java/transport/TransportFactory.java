package transport;

import http.HttpTransport;

/**
 * Builds the transport for a type: 1 (commands and files) goes over HTTP; there is no other.
 */
public class TransportFactory {

    public static TransportLayer create(int type) {
        return type == 1 ? new HttpTransport() : null;
    }
}

/*
 * Holds the HTTP port number, 80.
 */
package protocol;

public class ProtocolConstants {
    public static final int HTTP_PORT = 80;
}

package app.socket;

/**
 * Takes what a camera's message socket reads.
 */
public interface SocketDataHandler {
    void onDataReceived(byte[] data, int size);

    void onStatusChanged(int status);
}

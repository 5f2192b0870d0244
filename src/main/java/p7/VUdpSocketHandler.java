package p7;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

import app.socket.SocketDataHandler;
import b7.Logger;

/**
 * Listens on a UDP port for the datagrams a camera sends and hands each to the listener, unless
 * paused (then they are dropped). A port has one listener: starting one closes the one before.
 */
public class VUdpSocketHandler {
    private static final String TAG = "VUdpSocketHandler";
    private static VUdpSocketHandler last;

    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean paused;

    public void start(int port, SocketDataHandler listener) {
        final DatagramSocket s;
        synchronized (VUdpSocketHandler.class) {
            if (last != null && last.socket != null) {
                // the port is freed only once the listener's blocked receive has returned
                last.socket.close();
                try {
                    last.thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            last = this;
            try {
                s = new DatagramSocket(port);
            } catch (SocketException e) {
                Logger.warn(TAG, "udp port " + port + " not opened", e);
                return;
            }
            socket = s;
            thread = new Thread(() -> {
                byte[] buf = new byte[4096];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    if (!paused) {
                        listener.onDataReceived(Arrays.copyOf(buf, packet.getLength()), packet.getLength());
                    }
                }
            }, "udp_" + port);
        }
        thread.setDaemon(true);
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}

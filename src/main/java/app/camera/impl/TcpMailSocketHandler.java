package app.camera.impl;

import util.IoUtil;
import b7.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.detect.SocketConnector;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.socket.SocketDataHandler;
import http.HttpConnection;

/**
 * Keeps a TCP connection to the device's mail socket and passes received data to the mail parser.
 */
public class TcpMailSocketHandler implements SocketConnector {
    // the buffer size of socket storage received data.
    public static final int SOCKET_BUFFER = 2048;

    public Socket socket;
    public volatile boolean stopped = false;
    public volatile boolean paused = false;
    public boolean running = false;

    public Thread thread;
    public SocketDataHandler phraser;
    public Device device;
    public SocketListener listener;

    @Override
    public void disconnect() {
        stopped = true;
        // closing the socket ends a blocking read, which ignores the interrupt
        IoUtil.closeQuietly(socket);
        if (null != thread) {
            thread.interrupt();
        }
    }

    @Override
    public boolean connect(Device device, SocketListener listener) {
        this.device = device;
        this.phraser = new MailDataPhraser(device);
        this.listener = listener;
        stopped = false;

        socket = new Socket();
        try {
            // Send and receive buffers are 16384 bytes (2048 * 8). A timeout of 0 makes reads
            // block until data arrives or the socket closes.
            socket.setSendBufferSize(SOCKET_BUFFER * 8);
            socket.setReceiveBufferSize(SOCKET_BUFFER * 8);
            socket.setSoTimeout(0);
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.exception("ViiTcpSocketShakeHandler", e);
            return false;
        }
        thread = new Thread(new Runnable() {
            public InputStream inputStream;

            @Override
            public void run() {
                running = true;
                byte[] buffer = new byte[SOCKET_BUFFER];
                try {
                    // The flag is 0 while connecting unless already 1. It becomes 1 and is saved
                    // only after a successful connect, so the save happens once.
                    if (1 != device.supportMailSocket)
                        device.supportMailSocket = 0;
                    InetSocketAddress remoteAddress = new InetSocketAddress(HttpConnection.mapHost(device.ipAddrStr), device.mailSocketPort);
                    // Connecting gives up after 10 seconds, ending the thread through the catch
                    // block.
                    socket.connect(remoteAddress, 10000);
                    inputStream = socket.getInputStream();
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 1;
                        ((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(device);
                    }
                    Logger.warn("ViiTcpSocketShakeHandler", "start vii mail from:" + device.ipAddrStr);
                    int readed;
                    while (true) {
                        if (stopped) {
                            Logger.warn("ViiTcpSocketShakeHandler", "nvt mail thread is stoped");
                            break;
                        }
                        if (paused) {
                            // This locks the anonymous Runnable, not the handler, which nothing
                            // notifies: the wait times out so the loop sees paused cleared.
                            synchronized (this) {
                                wait(200);
                            }
                            continue;
                        }
                        // Each chunk of up to 2048 bytes goes to the parser as received; the parser
                        // puts the mails together.
                        readed = inputStream.read(buffer, 0, SOCKET_BUFFER);

                        // A return of -1 means the peer closed the connection.
                        if (-1 == readed) {
                            Logger.warn("ViiTcpSocketShakeHandler", "pear socket closed exception.");
                            break;
                        } else {
                            phraser.onDataReceived(buffer, readed);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception("ViiTcpSocketShakeHandler", e);
                } finally {
                    // The socket is closed before the listener is told. The code is 0 after
                    // disconnect() and -1 after an error or peer close.
                    running = false;
                    // close socket, and then call socketStopped(), make sure callback be second.
                    IoUtil.closeQuietly(inputStream);
                    IoUtil.closeQuietly(socket);
                    if (stopped)
                        listener.socketStopped(0);
                    else
                        listener.socketStopped(-1);
                }
            }
        }, "mail_tcp_socket");
        thread.start();
        // True only means the thread started. The connection outcome reaches the caller solely
        // through the listener.
        return true;
    }
}

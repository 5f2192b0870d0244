/*
 * Opens a TCP connection to the device's mail socket port on a background thread and passes every
 * chunk it reads to an NvtSocketMailDataPhraser for that device. connect configures the socket,
 * starts the thread and returns at once. disconnect sets the stop flag and closes the socket to
 * end the loop. When the thread ends, it reports the outcome to the listener.
 */
package app.camera.router2;

import app.detect.SocketConnector;
import app.socket.SocketDataHandler;
import http.HttpConnection;
import util.IoUtil;
import b7.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpSocketShakeHandler implements SocketConnector {
	public static final int SOCKET_BUFFER = 2048;
	public Socket socket;
	public SocketListener listener;
	public Device device;
	public boolean stopped = false;
	/**
	 * While this is true the thread does not read and rechecks every 200 ms, so incoming data
	 * waits in the socket.
	 */
	public volatile boolean paused = false;
	public Thread thread;
	public boolean running = false;
	public SocketDataHandler dataPhraser;
	@Override
	public void disconnect() {
		this.stopped = true;
		// closing the socket ends a blocking read, which ignores the interrupt
		IoUtil.closeQuietly(socket);
		if(this.thread != null){
			this.thread.interrupt();
		}
	}

	@Override
	public boolean connect(Device d, final SocketListener l) {
		this.device = d;
		dataPhraser = new NvtSocketMailDataPhraser(d);
		this.listener = l;
		socket = new Socket();
		try {
			socket.setSendBufferSize(1024 * 16);
			socket.setReceiveBufferSize(1024 * 16);
			// A timeout of 0 makes reads block indefinitely, so only disconnect() or the peer
			// closing ends the loop.
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(false);
			socket.setKeepAlive(true);
		} catch (Exception e) {
			Logger.error("TcpSocketShakeHandler",e);
			return false;
		}
		this.thread = new Thread(new Runnable(){
			public InputStream inputStream;
			@Override
			public void run() {
				stopped = false;
				running = true;
				// once connected, an end not requested by disconnect() is reported as an error
				boolean connected = false;
				byte[] data = new byte[SOCKET_BUFFER];
				try {
					// A device not yet known to support the mail socket is marked 0 before the
					// attempt. It is set to 1 and saved through devDao only after the connect
					// succeeds.
					if(1 != device.supportMailSocket){
						device.supportMailSocket = 0;
					}
					InetSocketAddress soc = new InetSocketAddress(HttpConnection.mapHost(device.ipAddrStr), device.mailSocketPort);
					// The connect is bounded at 10 seconds. A failure goes to the catch, and
					// because connected is still false, socketStopped receives 0.
					socket.connect(soc, 1000*10);
					connected = true;
					inputStream = socket.getInputStream();
					if(1 != device.supportMailSocket){
						device.supportMailSocket = 1;
						CameraService cameraservice = (CameraService)DalterexSDK.getModule("module_camera");
						cameraservice.devDao.save(device);
					}
					int size;
					Logger.warn("TcpSocketShakeHandler",
							"start nvt mail from:" + device.ipAddrStr);
					while (!stopped) {
						if(paused){
							synchronized (this) {
				                this.wait(200);
				            }
						}else{
							size = inputStream.read(data, 0, SOCKET_BUFFER);
							if (-1 == size) {
								Logger.warn("TcpSocketShakeHandler",
										"pear socket closed exception.");
								// Returning here still runs finally, which reports -1 because the
								// stop was not requested.
								return;
							}
							dataPhraser.onDataReceived(data, size);
						}
					}
					Logger.warn("TcpSocketShakeHandler", "nvt mail thread is stoped");
				} catch (Exception e) {
					Logger.error("TcpSocketShakeHandler",e);
				}finally{
					running = false;
					IoUtil.closeQuietly(inputStream);
					if (socket != null) {
						try {
							socket.close();
							socket = null;
						} catch (IOException e) {
							Logger.error("TcpSocketShakeHandler",e);
						}
					}
					// -1 means a live connection ended unexpectedly. 0 covers both a requested
					// stop and a connection that never opened.
					if (!stopped && connected) {
						listener.socketStopped(-1);
					} else {
						listener.socketStopped(0);
					}
				}
			}}, "mail_tcp_socket");
		this.thread.start();
		// True only means the thread started. A failed connect is reported later through
		// listener.socketStopped(0).
		return true;
	}
}

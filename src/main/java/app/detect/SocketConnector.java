package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;

public interface SocketConnector {

	void disconnect();

	boolean connect(Device camera,SocketListener listener);


	/**
	 * Passed to connect; socketStopped reports an error code.
	 */
	interface SocketListener {
		/**
		 * called when the socket stops
		 */
		void socketStopped(int error);
		
	}

}

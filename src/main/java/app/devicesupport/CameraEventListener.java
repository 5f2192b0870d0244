package app.devicesupport;

import icatch.ICatchPropertyApi;

/** The listener of an iCatch camera's events; nothing registers it with the SDK, and it holds nothing. */
public class CameraEventListener {
    public CameraEventListener(ICatchPropertyApi propertyApi) {
    }
}

// Stand-in for the iCatch camera SDK (not served by any registry): the property client of a
// session. A property is named by its number, or by a name for those the SDK has calls of their
// own for; a camera refuses a property it does not have.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchTransportException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ICatchCameraProperty {
    /** Present when the camera's file list can be limited to some file types. */
    public static final int FILE_LIST_ATTRIBUTE = 0xD83C;
    private final ICatchCameraSession session;

    ICatchCameraProperty(ICatchCameraSession session) {
        this.session = session;
    }

    public boolean supportsProperty(int id) {
        return session.done("prop", "key", id);
    }

    public int getCurrentPropertyValue(int id) throws IchTransportException {
        return Integer.parseInt(value(String.valueOf(id)));
    }

    public String getCurrentStringPropertyValue(int id) throws IchTransportException {
        return value(String.valueOf(id));
    }

    public List<Integer> getSupportedPropertyValues(int id) throws IchTransportException {
        return ints(values(String.valueOf(id)));
    }

    public List<String> getSupportedStringPropertyValues(int id) throws IchTransportException {
        return values(String.valueOf(id));
    }

    public boolean setPropertyValue(int id, int value) {
        return session.done("set", "key", id, "value", value);
    }

    public List<String> getSupportedImageSizes() throws IchTransportException {
        return values("imagesize");
    }

    public List<Integer> getSupportedLightFrequencies() throws IchTransportException {
        return ints(values("lightfrequency"));
    }

    public int getCurrentLightFrequency() throws IchTransportException {
        return Integer.parseInt(value("lightfrequency"));
    }

    public int getVerticalMirrorMode() throws IchTransportException {
        return Integer.parseInt(value("mirror"));
    }

    public String getWifiSsid() throws IchTransportException {
        return value("ssid");
    }

    private String value(String key) throws IchTransportException {
        return session.call("prop", "key", key).get("value");
    }

    /** The values the camera takes, '|' between them. */
    private List<String> values(String key) throws IchTransportException {
        String values = session.call("prop", "key", key).get("values");
        return values == null || values.isEmpty() ? new ArrayList<String>() : Arrays.asList(values.split("\\|"));
    }

    private static List<Integer> ints(List<String> values) {
        List<Integer> ints = new ArrayList<>();
        for (String v : values) {
            ints.add(Integer.valueOf(v));
        }
        return ints;
    }
}

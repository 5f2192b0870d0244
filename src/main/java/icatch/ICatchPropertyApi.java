/*
 * The getters pass through SdkCall.ask. On a transport failure it logs and returns the fallback:
 * -1 for ints, null for strings and lists. setPropertyValue and supportsProperty call the SDK
 * directly, so their boolean is the SDK's own answer. The video-size and date-stamp helpers go
 * through the generic by-id methods with the two fixed ids.
 */
package icatch;

import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.control.customer.ICatchCameraProperty;

import java.util.List;

import static icatchapi.SdkCall.ask;

/**
 * The properties of the connected iCatch camera, by id, over the SDK's property client. A camera
 * that does not answer (or lacks the property) gives -1, null or false.
 */
public class ICatchPropertyApi {
    /**
     * The property id that getSupportedVideoSizes reads its string values from.
     */
    private static final int VIDEO_SIZE = 0xD605;
    /**
     * The property id that the date-stamp getters read as ints.
     */
    private static final int DATE_STAMP = 0xD607;
    private final ICatchCameraProperty property;

    /** The control client is not needed for properties. */
    public ICatchPropertyApi(ICatchCameraProperty property, ICatchCameraControl control) {
        // The control argument is accepted but not kept.
        this.property = property;
    }

    /**
     * An alias of getCurrentPropertyValue.
     */
    public int getPropertyValue(int id) {
        return getCurrentPropertyValue(id);
    }

    public int getCurrentPropertyValue(int id) {
        // A property whose real value is -1 can't be told apart from one the camera did not
        // answer.
        return ask(() -> property.getCurrentPropertyValue(id), -1);
    }

    public boolean setPropertyValue(int id, int value) {
        return property.setPropertyValue(id, value);
    }

    /**
     * An alias of getCurrentStringPropertyValue.
     */
    public String getStringValue(int id) {
        return getCurrentStringPropertyValue(id);
    }

    public String getCurrentStringPropertyValue(int id) {
        return ask(() -> property.getCurrentStringPropertyValue(id), null);
    }

    public boolean supportsProperty(int id) {
        return property.supportsProperty(id);
    }

    public List<Integer> getSupportedPropertyValues(int id) {
        return ask(() -> property.getSupportedPropertyValues(id), null);
    }

    public List<String> getSupportedStringPropertyValues(int id) {
        return ask(() -> property.getSupportedStringPropertyValues(id), null);
    }

    /** Video sizes as "WxH fps". */
    public List<String> getSupportedVideoSizes() {
        // The same list getSupportedStringPropertyValues gives for VIDEO_SIZE, so null when the
        // camera does not answer.
        return getSupportedStringPropertyValues(VIDEO_SIZE);
    }

    public List<String> getSupportedImageSizes() {
        return ask(property::getSupportedImageSizes, null);
    }

    public List<Integer> getSupportedLightFrequencies() {
        return ask(property::getSupportedLightFrequencies, null);
    }

    public int getCurrentLightFrequency() {
        return ask(property::getCurrentLightFrequency, -1);
    }

    public List<Integer> getSupportedDateStamps() {
        // Int values, unlike the video sizes, so the by-id int list is used.
        return getSupportedPropertyValues(DATE_STAMP);
    }

    public int getCurrentDateStamp() {
        return getCurrentPropertyValue(DATE_STAMP);
    }

    public int getVerticalMirrorMode() {
        // -1 when the camera does not answer.
        return ask(property::getVerticalMirrorMode, -1);
    }

    public String getWifiSsid() {
        return ask(property::getWifiSsid, null);
    }
}

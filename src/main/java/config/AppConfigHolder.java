package config;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.IdentityHashMap;
import java.util.Map;

import y2.DeviceCapability;

/**
 * App-wide settings shared by the screens: the app context, the camera's recorded address, and
 * feature switches for the app and for each device.
 */
public class AppConfigHolder {
    public static AppConfigHolder instance;

    /** The camera address last recorded; detection tries it before each family's default. */
    public String ip;
    public Context appContext;
    public Context context;
    public Config config = new Config();
    public DeviceConfigs deviceConfigs = new DeviceConfigs();
    public FeatureConfig featureConfig = new FeatureConfig();
    public CapabilityProvider capabilityProvider = new CapabilityProvider();

    public static synchronized AppConfigHolder getInstance() {
        if (instance == null) {
            instance = new AppConfigHolder();
        }
        if (instance.appContext == null) {
            instance.appContext = DalterexSDK.getContext();
            instance.context = instance.appContext;
        }
        return instance;
    }

    public static class Switch {
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Config {
        /** Park-album features of the app. */
        public Switch features = new Switch();
        /** Parsing of the camera's parking settings. */
        public Switch parking = new Switch();
        public PlayerConfig playerConfig = new PlayerConfig();
    }

    public static class PlayerConfig {
        public boolean speedEnabled = true;
        public boolean scaleEnabled = true;

        public boolean isSpeedEnabled() {
            return speedEnabled;
        }

        public boolean isScaleEnabled() {
            return scaleEnabled;
        }
    }

    /** One config per device (by object), made on first use. */
    public static class DeviceConfigs {
        public final Map<Device, DeviceConfig> configs = new IdentityHashMap<>();

        public synchronized DeviceConfig forDevice(Device device) {
            DeviceConfig c = configs.get(device);
            if (c == null) {
                c = new DeviceConfig();
                configs.put(device, c);
            }
            return c;
        }

        public DeviceConfig getConfig(Device device) {
            return forDevice(device);
        }
    }

    public static class DeviceConfig {
        /** Off when the camera's answers are not trusted (theta camera without an SSID). */
        public boolean enabled = true;

        public boolean showRecordStatus() {
            return enabled;
        }
    }

    public static class FeatureConfig {
        public final Map<Device, DeviceFeature> features = new IdentityHashMap<>();

        public synchronized DeviceFeature forDevice(Device device) {
            DeviceFeature f = features.get(device);
            if (f == null) {
                f = new DeviceFeature();
                features.put(device, f);
            }
            return f;
        }
    }

    public static class DeviceFeature {
        public boolean supportLockVideo = false;
        public boolean sportPanel = false;
        public boolean record = true;

        public boolean hasSportPanel() {
            return sportPanel;
        }

        public boolean supportRecord() {
            return record;
        }
    }

    /** The settings rows a camera's command table lets the app offer. */
    public static class CapabilityProvider {
        public DeviceCapability getCapability(Device device) {
            return new DeviceCapability(device);
        }
    }
}

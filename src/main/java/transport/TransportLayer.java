package transport;

import com.dalterex.libs.transport.model.TransportConfig;

/**
 * A connection to a camera, aimed by its TransportConfig.
 */
public class TransportLayer {
    private TransportConfig config;

    public TransportConfig getConfig() {
        return config;
    }

    public void setConfig(TransportConfig config) {
        this.config = config;
    }
}

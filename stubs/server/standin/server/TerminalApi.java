package standin.server;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The terminal-info endpoint of the stand-in server (POST /terminal/push): the facts of a phone
 * and its cameras, kept by the phone's "imei", the latest push winning. Part of the stand-in server.
 */
public class TerminalApi {
    public final Map<String, Map<String, Object>> terminals = new ConcurrentHashMap<>();
    /** How many pushes arrived. */
    public volatile int pushes;

    void register(StandInServer server) {
        server.handle("/terminal/push", body -> {
            Map<String, Object> info = (Map<String, Object>) Json.parse(body);
            Object imei = info.get("imei");
            if (!(imei instanceof String) || ((String) imei).isEmpty()) {
                return StandInServer.Reply.refused("no imei");
            }
            terminals.put((String) imei, info);
            pushes++;
            return StandInServer.Reply.ok(Collections.singletonMap("imei", imei));
        });
    }
}

package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feedback endpoints of the stand-in server: the feedback types it offers (GET
 * /feedback/types, a JSON array of {id, des}; type 1 is the suggestion) and the feedbacks sent to
 * it (POST /feedback/add), kept in received so a test sees what arrived. Part of the stand-in
 * server.
 */
public class FeedbackApi {
    /** The types offered, id to text; tests may change them. */
    public final Map<Long, String> types = new LinkedHashMap<>();
    /** Every feedback taken, as sent, plus the "id" and "time" the server gave it. */
    public final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();

    public FeedbackApi() {
        types.put(1L, "Suggestion");
        types.put(2L, "Connecting to the camera");
        types.put(3L, "Recording and playback");
        types.put(4L, "Album and downloads");
        types.put(5L, "Other problem");
    }

    void register(StandInServer server) {
        server.handle("/feedback/types", body -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, String> e : types.entrySet()) {
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("id", e.getKey());
                type.put("des", e.getValue());
                list.add(type);
            }
            return StandInServer.Reply.ok(list);
        });
        server.handle("/feedback/add", body -> {
            Map<String, Object> feedback = (Map<String, Object>) Json.parse(body);
            Object type = feedback.get("type");
            Object content = feedback.get("content");
            if (!(type instanceof Double) || !types.containsKey(((Double) type).longValue())) {
                return StandInServer.Reply.refused("unknown feedback type " + type);
            }
            if (!(content instanceof String) || ((String) content).trim().isEmpty()) {
                return StandInServer.Reply.refused("no content");
            }
            feedback.put("id", received.size() + 1);
            feedback.put("time", System.currentTimeMillis());
            received.add(feedback);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("id", feedback.get("id"));
            return StandInServer.Reply.ok(reply);
        });
    }
}

package standin.camera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.camera.CameraState.CardFile;
import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The iCatch family of the stand-in camera. The app reaches it through the iCatch SDK stand-in
 * (stubs/sdk/com/icatchtek), whose protocol this is: GET /?op=NAME[&session=N][&key=..][&value=..]
 * [&path=..] on port 15740, answered 200 with key=value lines (or a file's bytes), or 4xx with the
 * reason. Every op but hello and open names a session that open gave. Properties are keyed by
 * their number (decimal) or by a name (ssid). Event recordings are listed under EVENT.
 */
class ICatch extends Family {
    static final int PORT = 15740;
    private static final String EVENT = "/CARDV/EVENT/";
    private static final String VIDEO_SIZE = key(0xD605);
    private static final String PRODUCT_INFO = key(0xD800);
    /** Read: 1 when a second camera is attached; written: the camera shown. */
    private static final String CAMERAS = key(0xD7C0);
    /** Bytes a second of video, as CameraState writes them. */
    private static final int VIDEO_RATE = 16 * 1024;

    /** The values each property takes, and its default. */
    private final Map<String, String[]> options = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> locked = new HashSet<>();
    private int nextSession = 1;
    /** 1 photo, 2 movie, 3 video time-lapse, 4 photo time-lapse. */
    private int mode = 2;

    ICatch(CameraState state) {
        super(state);
        state.cameras = 2;
        option(VIDEO_SIZE, "1920x1080 30", "3840x2160 30", "2560x1440 30", "1920x1080 30", "1280x720 30");
        option(key(0xD725), "180", "60", "180", "300");
        option(key(0xD7AF), "1", "0", "1");
        option(key(0x5010), "0", "-2", "-1", "0", "1", "2");
        option(key(0xD607), "1", "0", "1", "2");
        option(key(0xD7B2), "2", "0", "1", "2", "3");
        option(key(0xD7B3), "0", "0", "1");
        option(key(0xD7B5), "0", "0", "1", "2");
        option(key(0xD7B1), "1", "0", "1");
        option(key(0xD721), "0", "0", "60", "180");
        option(key(0xD720), "60", "0", "60", "180");
        reset();
        for (CardFile f : state.list(CameraState.EMR)) {
            locked.add(f.path);
        }
    }

    private static String key(int id) {
        return String.valueOf(id);
    }

    private void option(String key, String initial, String... taken) {
        options.put(key, taken);
        defaults.put(key, initial);
    }

    private void reset() {
        values.putAll(defaults);
    }

    @Override
    int httpPort() {
        return PORT;
    }

    @Override
    synchronized Reply answer(Request request) {
        Map<String, String> q = request.query;
        String op = q.getOrDefault("op", "");
        if (op.equals("hello")) {
            return ok("ok=1");
        }
        if (op.equals("open")) {
            String id = String.valueOf(nextSession++);
            sessions.add(id);
            return ok("session=" + id);
        }
        if (!sessions.contains(q.get("session"))) {
            return text(403, "text/plain", "no session");
        }
        String key = q.get("key");
        String value = q.get("value");
        String path = q.get("path") == null ? null : q.get("path").replace(EVENT, CameraState.EMR);
        switch (op) {
            case "close":
                sessions.remove(q.get("session"));
                return ok("");
            case "info":
                return ok("ssid=" + state.ssid + "\nfirmware=" + state.version);
            case "prop":
                return property(key);
            case "set":
                return set(key, value) ? ok("") : refused("value " + value + " not taken for " + key);
            case "state":
                return ok("recording=" + (state.recording ? 1 : 0) + "\nmode=" + mode + "\ncard=" + (state.cardInserted ? 1 : 0));
            case "mode":
                mode = Integer.parseInt(value);
                return ok("");
            case "record":
                if (!state.cardInserted) {
                    return refused("no card");
                }
                state.setRecording("1".equals(value));
                return ok("");
            case "capture":
                if (mode != 1 || !state.cardInserted) {
                    return refused("not in photo mode, or no card");
                }
                state.addPhoto(state.now());
                return ok("");
            case "time":
                state.setClock(Long.parseLong(value));
                return ok("");
            case "reset":
                reset();
                return ok("");
            case "count":
                return ok("count=" + media(15).size());
            case "list":
                return list(Integer.parseInt(q.get("type")), Integer.parseInt(q.get("start")), Integer.parseInt(q.get("end")));
            case "protect":
                if ("0".equals(value)) {
                    locked.remove(path);
                } else {
                    locked.add(path);
                }
                return ok("");
            case "delete":
                if (locked.contains(path)) {
                    return refused("protected");
                }
                return state.delete(path) ? ok("") : refused("no file " + path);
            case "get":
                return file(path, false);
            case "thumb":
                return file(path, true);
            default:
                return refused("unknown op " + op);
        }
    }

    private Reply property(String key) {
        if ("ssid".equals(key)) {
            return ok("value=" + state.ssid);
        }
        if (PRODUCT_INFO.equals(key)) {
            return ok("value=" + state.model + "@" + state.brand + "@NA");
        }
        if (CAMERAS.equals(key)) {
            return ok("value=" + (state.cameras > 1 ? 1 : 0) + "\nvalues=0|1");
        }
        if (!options.containsKey(key)) {
            return text(404, "text/plain", "no property " + key);
        }
        return ok("value=" + values.get(key) + "\nvalues=" + String.join("|", options.get(key)));
    }

    private boolean set(String key, String value) {
        if (CAMERAS.equals(key)) {
            int camera = Integer.parseInt(value);
            if (camera < 0 || camera >= state.cameras) {
                return false;
            }
            state.camera = camera;
            return true;
        }
        String[] allowed = options.get(key);
        if (allowed == null || !Arrays.asList(allowed).contains(value)) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    /** Photos (type 1) and videos (type 2) of the card whose type is in types, oldest first. */
    private List<CardFile> media(int types) {
        List<CardFile> media = new ArrayList<>();
        for (CardFile f : state.cardInserted ? state.list(null) : new ArrayList<CardFile>()) {
            if ((type(f) & types) != 0) {
                media.add(f);
            }
        }
        return media;
    }

    private static int type(CardFile f) {
        return f.path.endsWith(".JPG") ? 1 : f.path.endsWith(".MP4") ? 2 : 0;
    }

    /** file=type|size|date|duration|protection|path for positions start..end (from 1). */
    private Reply list(int types, int start, int end) {
        List<CardFile> media = media(types);
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        StringBuilder body = new StringBuilder();
        for (int i = Math.max(start, 1); i <= Math.min(end, media.size()); i++) {
            CardFile f = media.get(i - 1);
            body.append("file=").append(type(f)).append('|').append(f.data.length).append('|')
                    .append(date.format(new Date(f.time))).append('|')
                    .append(type(f) == 2 ? f.data.length / VIDEO_RATE : 0).append('|')
                    .append(locked.contains(f.path) ? 1 : 0).append('|')
                    .append(f.path.replace(CameraState.EMR, EVENT)).append('\n');
        }
        return ok(body.toString());
    }

    private static Reply ok(String body) {
        return text(200, "text/plain", body);
    }

    private static Reply refused(String why) {
        return text(400, "text/plain", why);
    }
}

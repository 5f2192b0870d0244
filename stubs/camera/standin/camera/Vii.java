/*
 * Answers HTTP requests as a Vii camera. Paths under /app/ run a command against the shared
 * CameraState while holding its lock, and any other path goes to the inherited file download.
 * Commands read and write state.settings, which resetSettings fills from DEFAULTS when the object
 * is built and again on reset. setparamvalue checks each value against OPTIONS and accepts only 0
 * or 1 for a setting with no option texts. Recording changes from rec, card removal, sdformat, and
 * opening the menu or playback all go through record. It pushes a rec message through camera.push
 * only when the recording state actually flips.
 */
package standin.camera;

import static standin.camera.JsonReply.quote;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.camera.CameraState.CardFile;
import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The Vii/Eeasy family of the stand-in camera: GET /app/<command>?... answered in JSON (an error as
 * an HTTP error code), file downloads by path, thumbnails (/app/getthumbnail?file=), and JSON
 * messages {"msgid":...} on the message port it names in its stream info ("port"). Settings go by
 * the app's field names (see app.camera.impl.ViiCmdHandler).
 */
class Vii extends Family {
    /** The address a Vii camera has on its own network; it names it in the live URL. */
    static final String OWN_IP = "192.168.169.1";
    static final int MAIL_PORT = 5000;
    /** The album's folders and the card folder each lists. */
    private static final Map<String, String> FOLDERS = new LinkedHashMap<>();
    /**
     * Option texts by setting; a switch (0 off, 1 on) has none. The parking cut-off levels go by
     * the reading's name (voltage, in volts, which the camera measures) and are set as voltageIndex.
     */
    private static final Map<String, String[]> OPTIONS = new LinkedHashMap<>();
    private static final String DEFAULTS = "antiFlicker=0,autoPowerOffDuration=1,voiceMicrophone=1,voltage=12,voltageIndex=1";

    static {
        FOLDERS.put("loop", CameraState.MOVIE);
        FOLDERS.put("event", CameraState.PHOTO);
        FOLDERS.put("emr", CameraState.EMR);
        FOLDERS.put("park", CameraState.PARK);
        OPTIONS.put("antiFlicker", new String[] {"50HZ", "60HZ"});
        OPTIONS.put("autoPowerOffDuration", new String[] {"OFF", "1MIN", "3MIN"});
        OPTIONS.put("voiceMicrophone", new String[0]);
        OPTIONS.put("voltage", new String[] {"11.8V", "12.0V", "12.2V"});
    }

    Vii(CameraState state) {
        super(state);
        resetSettings();
    }

    @Override
    int httpPort() {
        return 80;
    }

    @Override
    int mailPort() {
        return MAIL_PORT;
    }

    @Override
    Reply answer(Request request) {
        if (!request.path.startsWith("/app/")) {
            return file(request.path, false);
        }
        synchronized (state) {
            return command(request.path.substring(5), request.query);
        }
    }

    /** A message a test gives as its JSON text. */
    @Override
    byte[] message(int cmd, int status, String text) {
        if (text == null) {
            throw new IllegalArgumentException("a Vii message is JSON text: pushMessage(0, json)");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A card taken out ends a recording. */
    @Override
    void cardChanged() {
        synchronized (state) {
            if (!state.cardInserted) {
                record(false);
            }
            camera.push(bytes("{\"msgid\":\"sd\",\"status\":" + (state.cardInserted ? 0 : 2) + "}"));
        }
    }

    private Reply command(String cmd, Map<String, String> q) {
        CameraState s = state;
        String value = q.get("value");
        switch (cmd) {
            case "getdeviceattr":
                return json("{\"uuid\":" + quote("EE" + s.mac.replace(":", "").toUpperCase()) + ",\"softver\":" + quote(s.version)
                        + ",\"hwver\":\"H1.0\",\"ssid\":" + quote(s.ssid) + ",\"bssid\":" + quote(s.mac)
                        + ",\"camnum\":" + s.cameras + ",\"curcamid\":" + s.camera + ",\"wifireboot\":0}");
            case "getproductinfo":
                return json("{\"model\":" + quote(s.model) + ",\"company\":" + quote(s.brand) + ",\"sp\":\"\",\"soc\":\"eeasytech\"}");
            case "setsystime":
                try {
                    s.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(q.get("date")).getTime());
                    return json("{}");
                } catch (ParseException | NullPointerException e) {
                    return error(400, "bad date");
                }
            case "getsdinfo":
                long mb = 1024 * 1024;
                return json(s.cardInserted ? "{\"status\":0,\"total\":" + CameraState.CAPACITY / mb + ",\"free\":" + s.free() / mb + "}"
                        : "{\"status\":2}");
            case "getrecstatus":
                return json("{\"value\":" + (s.recording ? 1 : 0) + "}");
            case "getmediainfo":
                return json("{\"rtsp\":\"rtsp://" + OWN_IP + ":554/live\",\"transport\":\"tcp\",\"port\":" + MAIL_PORT + "}");
            case "setparamvalue":
                return set(q.get("param"), value == null || !value.matches("\\d+") ? -1 : Integer.parseInt(value));
            case "getparamitems":
                StringBuilder items = new StringBuilder();
                for (Map.Entry<String, String[]> e : OPTIONS.entrySet()) {
                    if (e.getValue().length > 0) {
                        StringBuilder labels = new StringBuilder();
                        StringBuilder index = new StringBuilder();
                        for (int i = 0; i < e.getValue().length; i++) {
                            labels.append(i > 0 ? "," : "").append(quote(e.getValue()[i]));
                            index.append(i > 0 ? "," : "").append(i);
                        }
                        items.append(items.length() > 0 ? "," : "").append("{\"name\":").append(quote(e.getKey()))
                                .append(",\"items\":[").append(labels).append("],\"index\":[").append(index).append("]}");
                    }
                }
                return json("[" + items + "]");
            case "getparamvalue":
                StringBuilder values = new StringBuilder();
                for (Map.Entry<String, String> e : s.settings.entrySet()) {
                    values.append(values.length() > 0 ? "," : "").append("{\"name\":").append(quote(e.getKey()))
                            .append(",\"value\":").append(e.getValue()).append("}");
                }
                return json("[" + values + "]");
            case "getfilelist":
                return fileList(q.get("folder"), q.get("start"), q.get("count"));
            case "getthumbnail":
                return file(String.valueOf(q.get("file")), true);
            case "deletefile":
                return s.cardInserted && s.delete(String.valueOf(q.get("file"))) ? json("{}") : error(404, "no file");
            case "snapshot":
                if (!s.cardInserted) {
                    return error(409, "no card");
                }
                return json("{\"name\":" + quote(s.addPhoto(s.now()).path) + "}");
            case "setting":
                // the camera does not record while its menu is open
                if ("1".equals(value)) {
                    record(false);
                }
                return json("{}");
            case "playback":
                if ("1".equals(value)) {
                    record(false);
                }
                s.workMode = "1".equals(value) ? 2 : 1;
                return json("{}");
            case "sdformat":
                if (!s.cardInserted) {
                    return error(409, "no card");
                }
                record(false);
                s.format();
                return json("{}");
            case "reset":
                resetSettings();
                return json("{}");
            default:
                return error(404, "no command " + cmd);
        }
    }

    /** A setting's new value, or recording (rec) and the camera shown (switchcam). */
    private Reply set(String param, int value) {
        if ("rec".equals(param)) {
            if (value != 0 && value != 1) {
                return error(400, "bad value " + value);
            }
            if (value == 1 && !state.cardInserted) {
                return error(409, "no card");
            }
            record(value == 1);
            return json("{}");
        }
        if ("switchcam".equals(param)) {
            if (value < 0 || value >= state.cameras) {
                return error(400, "no camera " + value);
            }
            state.camera = value;
            return json("{}");
        }
        String[] options = OPTIONS.get("voltageIndex".equals(param) ? "voltage" : param);
        if (options == null || "voltage".equals(param) || value < 0 || value >= Math.max(options.length, 2)) {
            return error(400, "bad setting " + param);
        }
        state.settings.put(param, String.valueOf(value));
        return json("{}");
    }

    /** Recording on or off; a change is pushed as a "rec" message. */
    private void record(boolean on) {
        if (on != state.recording) {
            state.setRecording(on);
            camera.push(bytes("{\"msgid\":\"rec\",\"value\":" + (on ? 1 : 0) + "}"));
        }
    }

    /** The folders (one, or all without a name), each with files start .. start+count-1 when asked so. */
    private Reply fileList(String folder, String start, String count) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : FOLDERS.entrySet()) {
            if (folder != null && !folder.equals(e.getKey())) {
                continue;
            }
            List<CardFile> files = state.cardInserted ? state.list(e.getValue()) : new ArrayList<CardFile>();
            int from = start == null ? 0 : Math.min(files.size(), Integer.parseInt(start));
            int to = count == null ? files.size() : Math.min(files.size(), from + Integer.parseInt(count));
            StringBuilder list = new StringBuilder();
            for (CardFile f : files.subList(from, to)) {
                boolean video = f.path.toUpperCase().endsWith(".MP4");
                list.append(list.length() > 0 ? "," : "").append("{\"name\":").append(quote(f.path))
                        .append(",\"createtime\":").append(f.time / 1000).append(",\"size\":").append(f.data.length / 1024)
                        .append(",\"type\":").append(video ? 2 : 1)
                        .append(video ? ",\"duration\":" + f.data.length / (16 * 1024) : "").append("}");
            }
            out.append(out.length() > 0 ? "," : "").append("{\"folder\":\"").append(e.getKey())
                    .append("\",\"count\":").append(files.size()).append(",\"files\":[").append(list).append("]}");
        }
        return json("[" + out + "]");
    }

    private void resetSettings() {
        state.settings.clear();
        for (String pair : DEFAULTS.split(",")) {
            state.settings.put(pair.split("=")[0], pair.split("=")[1]);
        }
    }

    private static Reply json(String body) {
        return text(200, "application/json", body);
    }

    private static Reply error(int code, String message) {
        return text(code, "application/json", "{\"error\":" + quote(message) + "}");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

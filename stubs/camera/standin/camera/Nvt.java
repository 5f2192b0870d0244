package standin.camera;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.camera.CameraState.CardFile;
import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The NVT (Novatek) family of the stand-in camera: GET /?custom=1&cmd=N[&par=V][&str=S] answered
 * in XML, file, thumbnail (cmd=4001 on a file's path) and GPS-track downloads, firmware upload, and
 * XML messages on port 3333. The command numbers are those of /work/tools/status/nvt-protocol.md.
 */
class Nvt extends Family {
    /** The address an NVT camera has on its own network; it names it in the live URL. */
    static final String OWN_IP = "192.168.1.254";
    /** Option texts by setting or command; a switch (0 off, 1 on) has none. */
    private static final Map<Integer, String[]> OPTIONS = new LinkedHashMap<>();
    private static final String DEFAULTS = "2002=1,2007=1,3007=0,9108=1,9109=1";
    private static final int[] COMMANDS = {1001, 1503, 2001, 2002, 2007, 2015, 2016, 2019, 3001, 3002,
            3005, 3007, 3010, 3011, 3012, 3013, 3014, 3015, 3017, 3024, 3029, 3035, 3501, 3504, 4001,
            4003, 8003, 8004, 8018, 9090, 9101, 9102, 9103, 9104, 9105, 9106, 9107, 9108, 9109, 9110,
            9111, 9949, 9950};

    static {
        OPTIONS.put(2002, new String[] {"1440P", "1080P", "720P"});
        OPTIONS.put(2007, new String[0]);
        OPTIONS.put(3007, new String[] {"OFF", "1MIN", "3MIN"});
        OPTIONS.put(9108, new String[] {"LOW", "MIDDLE", "HIGH"});
        OPTIONS.put(9109, new String[] {"OFF", "1MIN", "3MIN"});
        OPTIONS.put(3010, new String[] {"QUICK", "FULL"});
        OPTIONS.put(3001, new String[] {"PHOTO", "MOVIE", "PLAYBACK"});
    }

    private String copyPath;
    private int copyProgress;

    Nvt(CameraState state) {
        super(state);
        resetSettings();
    }

    @Override
    int httpPort() {
        return 80;
    }

    @Override
    int mailPort() {
        return 3333;
    }

    @Override
    Reply answer(Request request) {
        if ("POST".equals(request.method) || "PUT".equals(request.method)) {
            upload(request);
            return xml(fn(3027, state.firmwareSize > 0 ? 0 : -21, ""));
        }
        String cmd = request.query.get("cmd");
        if ("1".equals(request.query.get("custom")) && cmd != null) {
            if (!request.path.equals("/")) {
                return file(request.path, true);
            }
            synchronized (state) {
                return xml(command(Integer.parseInt(cmd.trim()), request.query));
            }
        }
        return file(request.path, false);
    }

    @Override
    byte[] message(int cmd, int status, String text) {
        return fn(cmd, status, text == null ? "" : tag("String", text)).getBytes(StandardCharsets.UTF_8);
    }

    /** A card taken out ends a recording. */
    @Override
    void cardChanged() {
        synchronized (state) {
            if (!state.cardInserted && state.recording) {
                state.recording = false;
                camera.pushMessage(3020, 2);
            }
            camera.pushMessage(3020, state.cardInserted ? 9 : 10);
        }
    }

    private String command(int cmd, Map<String, String> q) {
        CameraState s = state;
        String par = q.get("par");
        String str = q.get("str");
        int p = par == null || !par.trim().matches("-?\\d+") ? -1 : Integer.parseInt(par.trim());
        switch (cmd) {
            case 3029:
            case 3504:
                return s.otherClient ? fn(cmd, -22, "") : fn(cmd, 0, tag("SSID", s.ssid) + tag("PASSPHRASE", s.passphrase));
            case 3035:
                s.otherClient = false;
                return fn(cmd, 0, "");
            case 9090:
                return fn(cmd, 0, tag("String", s.model + "@" + s.brand));
            case 3002:
                StringBuilder list = new StringBuilder();
                for (int c : COMMANDS) {
                    boolean neo = c == 1503 || c == 3501;
                    boolean emmc = c == 9949 || c == 9950 || c == 8018;
                    if ((!neo || s.neo) && (!emmc || s.emmc)) {
                        list.append("<Item>").append(tag("Cmd", c)).append("</Item>\n");
                    }
                }
                return fn(cmd, 0, list.toString());
            case 9101:
                // gps tracks (2), live stream (0), a parking album (1)
                return fn(cmd, 0, tag("String", "201"));
            case 9102:
                return fn(cmd, 0, tag("String", s.mac));
            case 3012:
                return fn(cmd, 0, tag("String", s.version));
            case 8003:
                return fn(cmd, 0, tag("Value", s.batteryStatus));
            case 8004:
                return fn(cmd, 0, tag("Value", s.battery));
            case 3005:
                try {
                    s.setClock(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str).getTime());
                    return fn(cmd, 0, "");
                } catch (ParseException | NullPointerException e) {
                    return fn(cmd, -13, "");
                }
            case 9103:
                return fn(cmd, 0, "<Item>" + tag("Index", 0) + tag("Type", 1) + tag("Name", "SD") + "</Item>\n"
                        + (s.emmc ? "<Item>" + tag("Index", 1) + tag("Type", 0) + tag("Name", "EMMC") + "</Item>\n" : ""));
            case 3024:
                return fn(cmd, 0, tag("Value", s.cardInserted ? 0 : 2));
            case 9950:
                return fn(cmd, 0, tag("Value", s.cardInserted ? 1 : 0));
            case 3017:
                long free = s.cardInserted ? s.free() : 0;
                return fn(cmd, 0, tag("Value", free) + tag("Value2", s.cardInserted ? CameraState.CAPACITY - free : 0));
            case 9104:
                return fn(cmd, 0, tag("Value", s.cameras));
            case 9105:
                if (p < 0 || p >= s.cameras) {
                    return fn(cmd, -13, "");
                }
                s.camera = p;
                return fn(cmd, 0, "");
            case 2016:
                return fn(cmd, 0, tag("Value", s.recording ? 1 : 0));
            case 2001:
                if (p != 0 && p != 1 || p == 1 && (!s.cardInserted || s.workMode != 1)) {
                    return fn(cmd, -13, "");
                }
                record(p == 1);
                return fn(cmd, 0, "");
            case 3001:
                if (p < 0 || p > 2) {
                    return fn(cmd, -13, "");
                }
                if (p != 1) {
                    record(false);
                }
                s.workMode = p;
                return fn(cmd, 0, "");
            case 2019:
                return fn(cmd, 0, tag("String", "rtsp://" + OWN_IP + "/xxxx.mov"));
            case 2015:
            case 9110:
                return fn(cmd, p == 0 || p == 1 ? 0 : -13, "");
            case 1001:
            case 1503:
                if (!s.cardInserted || cmd == 1001 && !s.recording) {
                    return fn(cmd, -13, "");
                }
                CardFile photo = s.addPhoto(s.now());
                return fn(cmd, 0, "<File>" + tag("NAME", photo.name()) + tag("FPATH", fpath(photo)) + "</File>\n");
            case 3015:
                return fileList(q.get("start"), q.get("count"));
            case 3501:
                return fn(cmd, 0, tag("Value", s.cardInserted ? media().size() : 0));
            case 4003:
                return fn(cmd, s.cardInserted && s.delete(path(str)) ? 0 : -1, "");
            case 9949:
                if (s.find(path(str)) == null) {
                    return fn(cmd, -1, "");
                }
                copyPath = path(str);
                copyProgress = 0;
                return fn(cmd, 0, "");
            case 8018:
                return fn(cmd, 0, tag("Value", copyProgress()));
            case 3010:
                if (!s.cardInserted) {
                    return fn(cmd, -13, "");
                }
                if (s.recording) {
                    s.recording = false;
                    camera.pushMessage(3020, 2);
                }
                s.format();
                return fn(cmd, 0, "");
            case 3011:
                resetSettings();
                return fn(cmd, 0, "");
            case 3013:
                return fn(cmd, s.firmwareSize > 0 ? 0 : -13, "");
            case 9106:
            case 9107:
                StringBuilder items = new StringBuilder();
                for (Map.Entry<Integer, String[]> e : OPTIONS.entrySet()) {
                    if (e.getValue().length > 0 && (cmd == 9106 || e.getKey() == 2002)) {
                        items.append("<Item>").append(tag("Cmd", e.getKey()));
                        for (String option : e.getValue()) {
                            items.append(tag("Option", option));
                        }
                        items.append("</Item>\n");
                    }
                }
                return fn(cmd, 0, items.toString());
            case 3014:
                StringBuilder values = new StringBuilder();
                for (Map.Entry<String, String> e : s.settings.entrySet()) {
                    values.append("<Item>").append(tag("Cmd", e.getKey())).append(tag("Status", e.getValue())).append("</Item>\n");
                }
                return fn(cmd, 0, values.toString());
            case 9111:
                return fn(cmd, 0, "");
            default:
                if (!s.settings.containsKey(String.valueOf(cmd))) {
                    return fn(cmd, -256, "");
                }
                int count = OPTIONS.get(cmd).length > 0 ? OPTIONS.get(cmd).length : 2;
                if (p < 0 || p >= count) {
                    return fn(cmd, -13, "");
                }
                boolean changed = !String.valueOf(p).equals(s.settings.put(String.valueOf(cmd), String.valueOf(p)));
                if (cmd == 2007 && changed) {
                    camera.pushMessage(3020, p == 1 ? 4 : 5);
                }
                return fn(cmd, 0, "");
        }
    }

    /** Recording on or off; a stopped recording leaves its video on the card. */
    private void record(boolean on) {
        if (on != state.recording) {
            state.setRecording(on);
            camera.pushMessage(3020, on ? 1 : 2);
        }
    }

    /** The copy's progress, advancing by half a file each poll; 9951 failed, 9952 no space. */
    private int copyProgress() {
        CardFile f = copyPath == null ? null : state.find(copyPath);
        if (f == null || !state.cardInserted) {
            return 9951;
        }
        if (state.free() < f.data.length) {
            return 9952;
        }
        copyProgress = Math.min(100, copyProgress + 50);
        return copyProgress;
    }

    /** The vendor's file list of the card's media, files start .. start+count-1 when asked so. */
    private String fileList(String start, String count) {
        List<CardFile> files = state.cardInserted ? media() : new ArrayList<CardFile>();
        int from = start == null ? 0 : Math.min(files.size(), Integer.parseInt(start.trim()));
        int to = count == null ? files.size() : Math.min(files.size(), from + Integer.parseInt(count.trim()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (CardFile f : files.subList(from, to)) {
            xml.append("<ALLFile><File>\n").append(tag("NAME", f.name())).append(tag("FPATH", fpath(f)))
                    .append(tag("SIZE", f.data.length)).append(tag("TIMECODE", timecode(f.time)))
                    .append(tag("TIME", format.format(new Date(f.time)))).append(tag("ATTR", 32))
                    .append("</File></ALLFile>\n");
        }
        return xml.append("</LIST>\n").toString();
    }

    private List<CardFile> media() {
        return state.list("/CARDV/");
    }

    private void resetSettings() {
        state.settings.clear();
        for (String pair : DEFAULTS.split(",")) {
            state.settings.put(pair.split("=")[0], pair.split("=")[1]);
        }
    }

    /** The card's path of a path the app sends ("A:\CARDV\x" or "/CARDV/x"). */
    private static String path(String str) {
        String path = str == null ? "" : str.replace('\\', '/');
        return path.indexOf('/') > 0 ? path.substring(path.indexOf('/')) : path;
    }

    private static String fpath(CardFile f) {
        return "A:" + f.path.replace('/', '\\');
    }

    /** The FAT date and time of a file. */
    private static long timecode(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return ((long) (c.get(Calendar.YEAR) - 1980) << 25) | (c.get(Calendar.MONTH) + 1) << 21
                | c.get(Calendar.DAY_OF_MONTH) << 16 | c.get(Calendar.HOUR_OF_DAY) << 11
                | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2;
    }

    private static Reply xml(String body) {
        return text(200, "text/xml", body);
    }

    private static String fn(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + tag("Cmd", cmd) + tag("Status", status)
                + extra + "</Function>\n";
    }

    private static String tag(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">\n";
    }
}

package gps;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One GPS fix, read from a track-file line such as
 * "2024/01/31 12:00:00 N:22.512345 E:113.912345 42.00 km/h x:0.010 y:0.020 z:0.980 A:90.0 H:35.0 -"
 * (the year may have two digits, the x/y/z part may be "- - -"), or from a $GxRMC sentence a camera
 * pushes. valid means the text was understood; gpsStatus 1 (hasFix) that it holds a position.
 * -999 marks a value the source did not give.
 */
public class GpsInfo {
    /** ms since the epoch. */
    public long time;
    public double latitude;
    public double longitude;
    /** km/h. */
    public float speed;
    public float direction;
    public float altitude = -999;
    public float pressure = -999;
    public float accelX = -999;
    public float accelY = -999;
    public float accelZ = -999;
    /** Metres from the fix this one was read after, -1 when that held no position. */
    public float distance = -1;
    /** ms since the fix this one was read after. */
    public long duration;
    /** Race marks: 2 start, 3 top speed, 4 end; raceType says which race. */
    public int tagCode;
    public int raceType;
    public boolean valid;
    public int gpsStatus;

    public GpsInfo(String line) {
        this(line, null);
    }

    /** last, when given, is the fix to measure distance and duration from. */
    public GpsInfo(String raw, GpsInfo last) {
        try {
            String text = raw.trim();
            if (text.startsWith("$")) {
                parseRmc(text);
            } else {
                parseLine(text);
            }
        } catch (Exception e) {
            valid = false;
        }
        if (hasFix() && last != null && last.hasFix()) {
            float[] result = new float[1];
            Location.distanceBetween(last.latitude, last.longitude, latitude, longitude, result);
            distance = result[0];
            duration = time - last.time;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public boolean hasFix() {
        return valid && gpsStatus == 1;
    }

    private void parseLine(String line) throws ParseException {
        String[] t = line.split("\\s+");
        String date = t[0].length() == 8 ? "20" + t[0] : t[0];
        time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(date + " " + t[1]).getTime();
        boolean hasLat = false;
        boolean hasLon = false;
        for (int i = 2; i < t.length; i++) {
            String s = t[i];
            if (s.equalsIgnoreCase("km/h")) {
                speed = Float.parseFloat(t[i - 1]);
            } else if (s.length() > 2 && s.charAt(1) == ':') {
                String v = s.substring(2);
                switch (s.charAt(0)) {
                    case 'N': latitude = Math.abs(Double.parseDouble(v)); hasLat = true; break;
                    case 'S': latitude = -Math.abs(Double.parseDouble(v)); hasLat = true; break;
                    case 'E': longitude = Math.abs(Double.parseDouble(v)); hasLon = true; break;
                    case 'W': longitude = -Math.abs(Double.parseDouble(v)); hasLon = true; break;
                    case 'x': accelX = Float.parseFloat(v); break;
                    case 'y': accelY = Float.parseFloat(v); break;
                    case 'z': accelZ = Float.parseFloat(v); break;
                    case 'A': direction = Float.parseFloat(v); break;
                    case 'H': altitude = Float.parseFloat(v); break;
                    default: break;
                }
            }
        }
        valid = hasLat && hasLon;
        gpsStatus = latitude != 0 || longitude != 0 ? 1 : 0;
    }

    /** $GxRMC,hhmmss.ss,A|V,ddmm.mmmm,N|S,dddmm.mmmm,E|W,knots,course,ddmmyy,... (UTC). */
    private void parseRmc(String sentence) throws ParseException {
        String[] f = sentence.split(",", -1);
        if (!f[0].endsWith("RMC") || f.length < 10) {
            return;
        }
        if (!f[9].isEmpty() && f[1].length() >= 6) {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyy HHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = format.parse(f[9] + " " + f[1].substring(0, 6)).getTime();
        }
        gpsStatus = "A".equals(f[2]) ? 1 : 0;
        if (gpsStatus == 1) {
            latitude = degrees(f[3]) * ("S".equals(f[4]) ? -1 : 1);
            longitude = degrees(f[5]) * ("W".equals(f[6]) ? -1 : 1);
            speed = f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 1.852f;
            direction = f[8].isEmpty() ? 0 : Float.parseFloat(f[8]);
        }
        valid = true;
    }

    /** ddmm.mmmm or dddmm.mmmm to decimal degrees. */
    private static double degrees(String value) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        return deg + (v - deg * 100) / 60;
    }
}

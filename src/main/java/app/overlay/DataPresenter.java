/*
 * Turns GPS samples into display strings for a video overlay, kept in the values map by key, and
 * tracks a timed race segment within the track. The owner calls findRaceSegment once over the full
 * sample list, which locates the segment and rewrites its sample times. After that, onSample runs
 * for each sample reached during playback: it updates the altitude, ascent and pressure entries
 * and, once a segment was found, hands the sample to updateRaceState to show or hide the race
 * entries. The changed flag lets a caller skip redrawing when a sample left every value as it was.
 */
package app.overlay;

import android.util.Log;

import gps.GpsInfo;

import s5.TimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPresenter {
  public static final String UI_SHOW = "show";
  public static final String UI_HIDE = "hide";
  public float speed;
  public boolean hasFix = true;

  public Map<String, String> values = new HashMap<>();
  /** Whether the last sample changed any value. */
  public boolean changed;
  public GpsInfo lastSample;

  public float totalAscent = 0;

  public TrackPlayback playback;

  public boolean raceFound = false;
  public String raceType = "--";
  public GpsInfo startSample;
  public GpsInfo endSample;
  public boolean raceStarted = false;
  public boolean raceFinished = false;
  public long raceStartTime = 0;
  public long raceEndTime = 0;
  public float maxSpeed = 0;


  public int startIndex = 0;
  public int endIndex = 0;

  public DataPresenter(TrackPlayback playback) {
    this.playback = playback;
  }

  /**
   * Scans in order: tag code 2 records the start time, index and sample, and a later 2 overwrites
   * them; 3 raises maxSpeed; the first 4 is the finish and ends the scan. Without any 4, raceFound
   * stays false.
   */
  public  boolean findRaceSegment(List<GpsInfo> samples) {
    raceFound = false;
    int index = 0;
    for (GpsInfo sample : samples) {
      if (sample.tagCode == 2) {
        raceStartTime = sample.time;
        startIndex = index;
        startSample =  sample;
      } else if (sample.tagCode == 4) {
        raceEndTime = sample.time;
        endIndex = index;
        endSample =  sample;
        raceFound = true;
        raceType = raceTypeLabel(sample.raceType);
        break;
      } else if (sample.tagCode == 3) {
        maxSpeed = Math.max(maxSpeed, sample.speed);
      }
      index ++;
    }

    if (raceFound) {
      // Rebases each segment sample, both ends included, onto the start time plus its own
      // duration; e.g. a start time of 10000 and a duration of 1500 give 11500.
      for (int i = startIndex; i <= endIndex; i++) {
        GpsInfo tsample = samples.get(i);
        tsample.time = raceStartTime + tsample.duration;
        Log.v("DefaultDataPresenter", tsample.time + "");
      }
    }
    return raceFound;
  }

  public void onSample(GpsInfo sample) {
    Map<String, String> before = new HashMap<>(values);
    speed = sample.speed;
    hasFix = sample.hasFix();
    float alt = sample.altitude;
    // Both -999 and -1 mean no altitude. Ascent adds only rises between two consecutive valid
    // readings, so 100.0 then 102.5 then 101.0 adds 2.5.
    if (alt != -999 && alt != -1) {
      values.put("cur_altitude", String.format("%.1fm", alt));
      if (lastSample != null && lastSample.altitude != -999 && lastSample.altitude != -1) {
        float delta = sample.altitude - lastSample.altitude;
        if (delta > 0) {
          totalAscent += delta;
        }
      }
      values.put("up_altitude", String.format("%.1fm", totalAscent));
    } else {
      values.put("cur_altitude", "--");
      values.put("up_altitude", "--");
    }

    if (sample.pressure == -1) {
      values.put("press", "--");
    } else if (sample.pressure == -999) {
      values.put("press", UI_HIDE);
    } else {
      values.put("press", (int) sample.pressure + "hPa");
    }

    if (raceFound) {
      updateRaceState(sample);
    }
    lastSample = sample;
    changed = !values.equals(before);
  }

  public final void updateRaceState(GpsInfo sample) {
    // Starts only on a sample in the 1000 ms just before the start time; e.g. a start of 20000
    // accepts times 19000 up to 19999.
    if (!raceStarted && sample.time >= raceStartTime - 1000 && sample.time < raceStartTime) {
      raceStarted = true;
    } else if (raceStarted && !raceFinished) {
      if (sample == endSample || sample.time >= raceEndTime) {
        // Slope is the climb over the distance, so a rise of 10 over 100 gives atan2 of about 5.7
        // degrees. The average is 3600 times distance over duration, so 400 over 20000 gives 72.
        double angle = Math.atan2(endSample.altitude - startSample.altitude, endSample.distance);
        angle = Math.toDegrees(angle);
        values.put("race_slope", String.format("%.1f°", angle));
        values.put("race_max_speed", String.format("%.1fkm/h", maxSpeed));
        values.put("race_avg_speed", String.valueOf(3600 * endSample.distance / endSample.duration) + "km/h") ;

        raceFinished = true;
      }
    }
    // A seek backwards clears the flags so the race overlay plays again.
    if (sample.time < raceStartTime - 1000) raceStarted = false;
    if (sample.time < raceEndTime && sample != endSample) raceFinished = false;

    values.put("show_race", raceStarted ? UI_SHOW : UI_HIDE);
    values.put("show_race_statis", raceFinished ? UI_SHOW: UI_HIDE);

    if (raceStarted && !raceFinished) {
      values.put("race_type", this.raceType);
      values.put("race_duration_center", sample.duration == 0 ? "--.--" : TimeFormatter.formatDuration(sample.duration));
      values.put("race_duration", sample.duration == 0 ? "--.--" : TimeFormatter.formatDuration(sample.duration) + "s") ;
      values.put("race_distance", sample.distance + "m");
    }

  }

  public String raceTypeLabel(int type) {
    switch (type) {
      case 0:
        return "0-100km/h";
      case 1:
        return "60-120km/h";
      case 2:
        return "0-100m";
      case 3:
        return "0-200m";
      case 4:
        return "0-400m";
      default:
        return "0-100m";
    }
  }

}

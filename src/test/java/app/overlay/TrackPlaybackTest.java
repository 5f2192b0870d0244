/*
 * Checks that TrackPlayback and DataPresenter turn GPS track lines into altitude, ascent and race
 * figures. The first test writes six lines to a VTrack's local file and lets setTrack parse them
 * into samples. It then tags a race on some samples, reprocesses them and advances the playback in
 * steps of 1000. The second test feeds DataPresenter samples one by one.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import gps.GpsInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest {

    @Test
    public void playbackGivesAscentAndRaceFigures() throws IOException {
        StorageMgr.reInitGlobalPath(RuntimeEnvironment.getApplication());
        VTrack track = new VTrack("/mnt/sd/A0001.MP4");
        // Ascent is 2 + 4 = 6 m (10→12 and 11→15; the drops add nothing), matching up_altitude,
        // and the last value 14 is the expected current altitude.
        float[] alt = {10, 12, 11, 15, 15, 14};
        try (FileWriter w = new FileWriter(track.localUrl)) {
            for (int i = 0; i < alt.length; i++) {
                // Each line's seconds digit and latitude suffix come from i, its speed is 40 + 10i
                // km/h (40 to 90), and H carries the altitude with one decimal.
                w.write(String.format("2024/05/17 12:00:0%d N:22.5%d E:113.9 %d.00 km/h - - - A:90.0 H:%.1f -\n",
                        i, i, 40 + i * 10, alt[i]));
            }
        }
        TrackPlayback playback = new TrackPlayback();
        playback.setTrack(track);

        // A race recording marks start (2), top speed (3) and end (4), with time and distance
        // from the start; no track line carries them, so they are set here.
        List<GpsInfo> s = playback.samples;
        s.get(1).tagCode = 2;
        s.get(3).tagCode = 3;
        s.get(4).tagCode = 4;
        s.get(4).raceType = 4;
        for (int i = 1; i <= 4; i++) {
            s.get(i).duration = (i - 1) * 1000;
            s.get(i).distance = (i - 1) * 20;
        }
        // processSamples runs again on the edited list so the race tags set after parsing are
        // taken into account before the playback advances.
        playback.processSamples(s);
        for (int pos = 0; pos <= 5000; pos += 1000) {
            playback.advance(pos);
        }

        DataPresenter p = playback.presenter;
        assertEquals("14.0m", p.values.get("cur_altitude"));
        assertEquals("6.0m", p.values.get("up_altitude"));
        assertEquals("show", p.values.get("show_race_statis"));
        assertEquals("0-400m", p.raceType);
        // Top speed is sample 3's 40 + 30 = 70 km/h; the average runs from start (0 m, 0 ms) to
        // end (60 m, 3000 ms): 60 m / 3 s = 20 m/s = 72 km/h.
        assertEquals("70.0km/h", p.values.get("race_max_speed"));
        assertEquals("72.0km/h", p.values.get("race_avg_speed"));
    }

    @Test
    public void aSampleWithNoAltitudeAddsNoAscent() {
        DataPresenter p = new DataPresenter(null);
        // The -999 sits between 10.0 and 9.0; the expected 0.0 m ascent means it is not counted as
        // a climb of 9 - (-999) = 1008 m.
        for (String altitude : new String[]{"10.0", "-999", "9.0"}) {
            p.onSample(new GpsInfo("2024/05/17 12:00:00 N:22.5 E:113.9 40.00 km/h - - - A:90.0 H:" + altitude + " -"));
        }
        assertEquals("0.0m", p.values.get("up_altitude"));
    }
}

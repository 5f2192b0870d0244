/*
 * Maps a playback position to the track's GPS samples and feeds the matching sample to a
 * DataPresenter. setTrack must run first: it loads the samples, creates the presenter and finds
 * the race segment. processSamples takes baseTime from the first sample's time, so position 0
 * lines up with that sample.
 */
package app.overlay;

import com.dalterex.app.core.modules.album.model.VTrack;

import gps.GpsInfo;

import java.util.List;

public class TrackPlayback {
  public long baseTime;
  public long lastTime = 0;
  public List<GpsInfo> samples;
  public int sampleIndex = 0;
  public VTrack track;

  public DataPresenter presenter;

  public DataPresenter advance(long posMillis) {
    if (samples != null && samples.size() > 0) {
      long time = baseTime + posMillis;
      // Seeking backwards restarts the forward scan from the first sample.
      if (time < this.lastTime) {
        sampleIndex = 0;
      }
      lastTime = time;
      int sampleIndex;
      GpsInfo sample = null;
      for(sampleIndex = this.sampleIndex; sampleIndex < this.samples.size(); ++sampleIndex) {
        sample = (GpsInfo)this.samples.get(sampleIndex);
        if (sample.time >= time) {
          break;
        }
      }
      // past the last sample: start over from the beginning
      if (sampleIndex >= this.samples.size()) {
        sampleIndex = 0;
      }

      // Returns null when the index has not moved, so callers redraw only for a new sample; index
      // 0 is presented every time.
      if (sampleIndex == this.sampleIndex && sampleIndex > 0) {
        return null;
      } else {
        this.sampleIndex = sampleIndex;
        presenter.onSample(sample);
        return presenter;
      }
    }
    return null;
  }


  public final boolean processSamples(List<GpsInfo> list) {

    if (list != null && !list.isEmpty()) {
      if (list.size() > 0) {
        baseTime = list.get(0).time;
      }
      return presenter.findRaceSegment(list);
    } else {
      return false;
    }
  }

  public void setTrack(VTrack track) {
    this.track = track;
    this.samples = track.getGnrmcs(false);
    presenter = new DataPresenter(this);
    processSamples(samples);
  }

  public int getRefreshInterval() {
    return presenter.raceFound ? 150 : VTrack.REFRESH_FRAME_NORMAL;
  }

}

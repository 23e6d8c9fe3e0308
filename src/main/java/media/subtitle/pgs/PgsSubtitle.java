/*
 * Wraps a fixed list of decoded cues and returns it for any time, reporting one event at time 0
 * and -1 for every next event index.
 */
package media.subtitle.pgs;

import java.util.List;

import androidx.media3.common.text.Cue;

import androidx.media3.extractor.text.Subtitle;

/** A representation of a PGS subtitle. */
final class PgsSubtitle implements Subtitle {

  private final List<Cue> cues;

  public PgsSubtitle(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    return -1;
  }

  @Override
  public long getEventTime(int index) {
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return cues;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }
}

package media.chunk;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.Chunk;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import androidx.media3.common.util.Assertions;

/**
 * A {@link Chunk} in which media samples are explicitly indexed by chunk index.
 */
public abstract class IndexedMediaChunk extends Chunk {

  /**
   * The chunk index, or -1 if unset.
   */
  public final long chunkIndex;

  /**
   * @param dataSource         The source from which the data should be loaded.
   * @param dataSpec           Defines the data to be loaded.
   * @param trackFormat        The format of the track.
   * @param trackSelectionReason       The reason for selecting the track.
   * @param trackSelectionData         Data associated with the track selection.
   * @param startTimeUs        The start time of the media contained by the chunk, in microseconds.
   * @param endTimeUs          The end time of the media contained by the chunk, in microseconds.
   * @param chunkIndex         The index of the chunk.
   */
  public IndexedMediaChunk(
      DataSource dataSource,
      DataSpec dataSpec,
      Format trackFormat,
      int trackSelectionReason,
      Object trackSelectionData,
      long startTimeUs,
      long endTimeUs,
      long chunkIndex) {
    super(
        dataSource,
        dataSpec,
        1,
        trackFormat,
        trackSelectionReason,
        trackSelectionData,
        startTimeUs,
        endTimeUs);
    // Runs after super, so for a null format the constructor throws and no chunk is created.
    Assertions.checkNotNull(trackFormat);
    this.chunkIndex = chunkIndex;
  }

  public long getNextChunkIndex() {
    long chunkIndex = this.chunkIndex;
    // -1 means unset and stays unset. Otherwise the next index is one higher, e.g. 5 gives 6.
    return chunkIndex != -1 ? chunkIndex + 1 : -1;
  }

  /**
   * Returns whether the chunk has been fully loaded.
   */
  public abstract boolean isLoadCompleted();
}

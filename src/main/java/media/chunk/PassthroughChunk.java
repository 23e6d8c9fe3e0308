package media.chunk;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunk;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunkOutput;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;

import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;

/**
 * A {@link BaseMediaChunk} implementation that passes the data through without modification.
 */
public final class PassthroughChunk extends BaseMediaChunk {

  private final int trackIndex;
  private final Format format;

  /**
   * Bytes read so far across load calls. A retried load resumes from here.
   */
  private long sampleOffset;
  private boolean loadCompleted;


  /**
   * @param dataSource The source from which the data should be loaded.
   * @param dataSpec   Defines the data to be loaded.
   * @param trackFormat The format of the track.
   * @param trackSelectionReason The reason for selecting the track.
   * @param trackSelectionData Data associated with the track selection.
   * @param startTimeUs The start time of the media contained by the chunk, in microseconds.
   * @param endTimeUs   The end time of the media contained by the chunk, in microseconds.
   * @param chunkIndex  The index of the chunk.
   * @param trackIndex The index of the track.
   * @param format      The sample format.
   */
  public PassthroughChunk(
      DataSource dataSource,
      DataSpec dataSpec,
      Format trackFormat,
      int trackSelectionReason,
      Object trackSelectionData,
      long startTimeUs,
      long endTimeUs,
      long chunkIndex,
      int trackIndex,
      Format format) {
    super(
        dataSource,
        dataSpec,
        trackFormat,
        trackSelectionReason,
        trackSelectionData,
        startTimeUs,
        endTimeUs,
        /* clippedStartTimeUs= */ -9223372036854775807L,
        -9223372036854775807L,
        chunkIndex);
    this.trackIndex = trackIndex;
    this.format = format;
  }

  /**
   * Cancellation is ignored, so load always reads to the end of the input or fails.
   */
  @Override
  public void cancelLoad() {
    // Do nothing.
  }

  @Override
  public void load() throws IOException {
    BaseMediaChunkOutput output = getOutput();
    // Sample timestamps are not shifted.
    output.setSampleOffsetUs(/* sampleOffsetUs= */ 0);

    TrackOutput trackOutput = output.track(/* id= */ 0, trackIndex);
    trackOutput.format(format);
    try {
      DataSpec loadDataSpec = dataSpec.subrange(sampleOffset);
      long length = dataSource.open(loadDataSpec);
      // -1 means an unknown length and is kept as is. Otherwise open returns the remaining bytes,
      // and adding sampleOffset gives the end position, because the input starts at sampleOffset.
      // Resuming at 300 with 700 bytes left gives 1000.
      if (length != -1) {
        length += sampleOffset;
      }
      DefaultExtractorInput input =
          new DefaultExtractorInput(dataSource, sampleOffset, length);
      // A read result of -1 marks the end of the input.
      for (int bytesRead = 0;
          bytesRead != -1;
          bytesRead = trackOutput.sampleData(input, Integer.MAX_VALUE, true)) {
        // The first pass adds the initial 0. Each later pass adds what sampleData consumed.
        sampleOffset += bytesRead;
      }
      // All bytes form a single sample, written only after the data. The int cast holds the size
      // only for chunks under 2^31 bytes.
      int sampleSize = (int) sampleOffset;
      trackOutput.sampleMetadata(startTimeUs, 1, sampleSize, 0, null);
    } finally {
      DataSourceUtil.closeQuietly(dataSource);
    }
    // Skipped if reading throws.
    loadCompleted = true;
  }

  @Override
  public boolean isLoadCompleted() {
    return loadCompleted;
  }

}

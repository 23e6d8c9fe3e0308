package media.chunk;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunk;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunkOutput;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;

import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

/** A {@link BaseMediaChunk} backed by a {@link ChunkExtractor}. */
public class ContainerMediaChunk extends BaseMediaChunk {

  /**
   * Step added to chunkIndex by getNextChunkIndex.
   */
  private final int chunkOffset;
  private final long timeOffset;
  private final ChunkExtractor extractor;

  /**
   * Bytes already consumed, relative to dataSpec.position. It survives a failed load, so the next
   * load resumes from there.
   */
  private long loadPosition;

  /**
   * Written by cancelLoad from another thread and checked before each extractor read, hence
   * volatile.
   */
  private volatile boolean loadCanceled;
  private boolean loadCompleted;

  /**
   * @param dataSource         The source from which the data should be loaded.
   * @param dataSpec           Defines the data to be loaded.
   * @param trackFormat        The format of the track.
   * @param trackSelectionReason       The reason for selecting the track.
   * @param trackSelectionData         Data associated with the track selection.
   * @param startTimeUs        The start time of the media contained by the chunk, in microseconds.
   * @param endTimeUs          The end time of the media contained by the chunk, in microseconds.
   * @param clippedStartTimeUs The clipped start time, in microseconds.
   * @param clippedEndTimeUs   The clipped end time, in microseconds.
   * @param chunkIndex         The index of the chunk.
   * @param chunkOffset        The offset added to the chunk index to get the next chunk index.
   * @param timeOffsetUs       An offset to add to the sample timestamps parsed by the extractor.
   * @param extractor          The extractor that will be used to extract the samples.
   */
  public ContainerMediaChunk(
      DataSource dataSource,
      DataSpec dataSpec,
      Format trackFormat,
      int trackSelectionReason,
      Object trackSelectionData,
      long startTimeUs,
      long endTimeUs,
      long clippedStartTimeUs,
      long clippedEndTimeUs,
      long chunkIndex,
      int chunkOffset,
      long timeOffsetUs,
      ChunkExtractor extractor) {
    super(
        dataSource,
        dataSpec,
        trackFormat,
        trackSelectionReason,
        trackSelectionData,
        startTimeUs,
        endTimeUs,
        clippedStartTimeUs,
        clippedEndTimeUs,
        chunkIndex);
    this.chunkOffset = chunkOffset;
    this.timeOffset = timeOffsetUs;
    this.extractor = extractor;
  }

  @Override
  public long getNextChunkIndex() {
    // Example: chunk 7 with offset 3 gives 10.
    return chunkIndex + chunkOffset;
  }

  @Override
  public final void cancelLoad() {
    loadCanceled = true;
  }

  @Override
  public final void load() throws IOException {
    // The extractor is initialized only on the first attempt. A retry after a partial load
    // continues with the same extractor state.
    if (loadPosition == 0) {
      BaseMediaChunkOutput output = getOutput();
      // Samples get timeOffset added, so the bounds below are moved into the extractor's timeline
      // by subtracting it. A start of 10000000 with an offset of 2000000 becomes 8000000.
      output.setSampleOffsetUs(timeOffset);
      // -9223372036854775807L marks an unset time and is passed through unchanged.
      extractor.init(
          wrapOutput(output),
          clippedStartTimeUs == -9223372036854775807L
              ? -9223372036854775807L
              : clippedStartTimeUs - timeOffset,
          clippedEndTimeUs == -9223372036854775807L
              ? -9223372036854775807L
              : clippedEndTimeUs - timeOffset);
    }

    try {
      // Create and open the input.
      DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
      ExtractorInput input =
          new DefaultExtractorInput(dataSource, loadDataSpec.position, dataSource.open(loadDataSpec));
      // Load and decode the sample data.
      try {
        while (!loadCanceled && extractor.read(input)) {}
      } finally {
        // Runs even when a read throws, so progress is kept. dataSpec.position 1000 with the input
        // at 1500 gives loadPosition 500.
        loadPosition = input.getPosition() - dataSpec.position;
      }
    } finally {
      // Closes the source whether opening or reading failed or not.
      DataSourceUtil.closeQuietly(dataSource);
    }
    // Reached only without an exception. A canceled load is not counted as complete.
    loadCompleted = !loadCanceled;
  }

  @Override
  public boolean isLoadCompleted() {
    return loadCompleted;
  }

  /**
   * Wraps the {@link BaseMediaChunkOutput} as a {@link ChunkExtractor.TrackOutputProvider}. Returns
   * the output itself unless overridden.
   */
  protected ChunkExtractor.TrackOutputProvider wrapOutput(BaseMediaChunkOutput baseMediaChunkOutput) {
    // Subclasses can override this to intercept track outputs.
    return baseMediaChunkOutput;
  }
}

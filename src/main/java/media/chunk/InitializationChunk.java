package media.chunk;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;

import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

/**
 * A {@link Chunk} that uses a {@link ChunkExtractor} to load initialization data.
 */
public final class InitializationChunk extends Chunk {

  private final ChunkExtractor extractor;

  private ChunkExtractor.TrackOutputProvider output;
  private long loadPosition;

  private volatile boolean loadCanceled;

  /**
   * @param dataSource         The source from which the data should be loaded.
   * @param dataSpec           Defines the data to be loaded.
   * @param format             The format of the track.
   * @param trackSelectionReason       The reason for selecting the track.
   * @param trackSelectionData         Data associated with the track selection.
   * @param extractor          The extractor to use.
   */
  public InitializationChunk(
      DataSource dataSource,
      DataSpec dataSpec,
      Format format,
      int trackSelectionReason,
      Object trackSelectionData,
      ChunkExtractor extractor) {
    // Initialization data carries no media time, so both times are -9223372036854775807L.
    super(dataSource, dataSpec, 2, format,
        trackSelectionReason, trackSelectionData, -9223372036854775807L,
        -9223372036854775807L);
    this.extractor = extractor;
  }

  /**
   * Sets the output for initialization data for a single track.
   */
  public void setOutput(ChunkExtractor.TrackOutputProvider output) {
    // Must be set before the first load. init only runs while loadPosition is 0, so an output set
    // later never reaches the extractor.
    this.output = output;
  }

  @Override
  public void cancelLoad() {
    loadCanceled = true;
  }

  @Override
  public void load() throws IOException {
    // Initialize only on the first attempt. Retries continue with the extractor's existing state.
    if (loadPosition == 0) {
      extractor.init(output, -9223372036854775807L, -9223372036854775807L);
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
        // Kept even when reading fails, so a retried load opens the subrange after the bytes
        // already read.
        loadPosition = input.getPosition() - dataSpec.position;
      }
    } finally {
      DataSourceUtil.closeQuietly(dataSource);
    }
  }
}

/*
 * Drives an Ogg stream through a small state machine: read() dispatches on state, first offering
 * packets to the subclass's readHeaderPacket until it yields a Format, then choosing an OggSeeker,
 * then passing each later packet to preparePayload and writing it to the track output as one
 * sample. init must run before read, because read asserts that both outputs are set.
 * granulePosition and pendingGranule are shared by readPages, seek and subclasses (through
 * setGranulePosition). Timestamps come from the accumulated granule count and the sample rate
 * taken from the header Format.
 */
package app.player.ogg;

import androidx.media3.common.Format;

import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PositionHolder;
import extractor.SeekMap;
import extractor.TrackOutput;

import util.Assertions;
import util.ParsableByteArray;
import util.Util;

import java.io.IOException;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.checkerframework.checker.nullness.qual.EnsuresNonNullIf;
import org.checkerframework.checker.nullness.qual.RequiresNonNull;

/**
 * 针对 {@code OggPacket} 所包装的 payload 提供了一个通用的解析抽象.
 */
/* package */ abstract class OggDemuxer {

  private static final int STATE_READ_HEADERS = 0;
  private static final int STATE_SKIP_HEADERS = 1;
  private static final int STATE_READ_PACKETS = 2;
  private static final int STATE_END_OF_INPUT = 3;

  private final OggPacket pageReader;

  private TrackOutput trackOutput;
  private ExtractorOutput extractorOutput;
  private OggSeeker oggSeeker;

  private SetupData setupData;
  private long payloadStartPosition;

  /**
   * Granule count added up from preparePayload results since the last reset; an emitted sample is
   * stamped with the value it had before its own packet was added.
   */
  private long granulePosition;
  /**
   * Target granule of a pending seek; packets that end before it are counted but not output, and
   * -1 means no target, so every packet with a non-negative count is written.
   */
  private long pendingGranule;

  private int sampleRate;
  /**
   * Nonzero after readHeaders when the packet that ended the header loop is still held; readPages
   * then uses that packet without populating a new one, and clears this to 0.
   */
  private long pageBytes;

  /**
   * Set once the seek map has been given to extractorOutput; it also decides what a seek to
   * position 0 does: re-read headers while still false, only skip them once true.
   */
  private boolean outputFormatSet;

  /**
   * Keeps the Format from reaching trackOutput twice when headers are parsed again after
   * reset(true).
   */
  private boolean formatSent;

  private int state;

  public OggDemuxer() {
    pageReader = new OggPacket();
    setupData = new SetupData();
  }

/**
   * 检查 trackOutput 和 extractorOutput 是否为空, 如果其中任意一个为空引发错误
   */
  @EnsuresNonNull({"trackOutput", "extractorOutput"})
  private void checkOutputs() {
    Assertions.i(trackOutput);
    Util.j(extractorOutput);
  }

  /**
   * 读取头文件
   * @param input 数据输入源
   * @return 是否成功读取
   * @throws IOException 发生IO错误
   */
  @EnsuresNonNullIf(expression = "setupData.format", result = true)
  private boolean readHeaders(ExtractorInput input) throws IOException {
    // payloadStartPosition moves past each consumed header packet, so when the loop ends it marks
    // the first payload byte.
    while (pageReader.populate(input)) {
      pageBytes = input.getPosition() - payloadStartPosition;
      if (!readHeaderPacket(pageReader.c(), payloadStartPosition, setupData)) {
        // finished reading the headers, get out of loop
        return true;
      }
      payloadStartPosition = input.getPosition();
    }
    // no header pages are left
    state = STATE_END_OF_INPUT;
    return false;
  }

/**
   * 初始化设置, 主要维护 extractorOutput 和 oggSeeker.
   *
   * @param input 数据输入源.
   * @return 0 表示设置成功, -1 表示已到输入末尾.
   * @throws IOException 发生IO错误.
   */
  @RequiresNonNull("trackOutput")
  private int readSetup(ExtractorInput input) throws IOException {
    if (!readHeaders(input)) {
      return -1;
    }
    Format format = setupData.format;
    // Both granule/time conversions use this rate, and convertGranuleToTime divides by it.
    sampleRate = format.E;
    if (!formatSent) {
      trackOutput.format(format);
      formatSent = true;
    }
    // A seeker built by the subclass during header parsing takes priority; an input of unknown
    // length (-1) gets one that never seeks; otherwise a DefaultOggSeeker covers the range from
    // the first payload byte to the input length.
    if (setupData.seeker != null) {
      oggSeeker = setupData.seeker;
    } else if (input.getLength() == -1) {
      oggSeeker = new UnseekableSeeker();
    } else {
      OggPageHeader firstPayloadPage = pageReader.b();
      boolean isLastPage = (firstPayloadPage.b & 0x04) != 0; // 1 indicates the last page.
      oggSeeker =
          new DefaultOggSeeker(
              this,
              payloadStartPosition,
              input.getLength(),
              firstPayloadPage.h + firstPayloadPage.i,
              firstPayloadPage.c,
              isLastPage);
    }
    state = STATE_READ_PACKETS;
    pageReader.f();
    return 0;
  }

/**
   * 从流中读取 OggPacket 包然后传递给子类处理.
   *
   * @param input 提取的流.
   * @param positionHolder 需要跳转时保存目标位置.
   * @return 0 表示继续读取, 1 表示需要跳转到 positionHolder 中的位置, -1 表示没有更进一步的数据可以读取
   * @throws IOException 发生IO错误.
   */
  @RequiresNonNull({"trackOutput", "oggSeeker", "extractorOutput"})
  private int readPages(ExtractorInput input, PositionHolder positionHolder) throws IOException {
    // The seeker's result is encoded: 0 or more is a byte position to jump to, -1 means continue
    // reading, and anything below -1 carries a granule as -(granule + 2), so -7 gives granule 5.
    long position = oggSeeker.read(input);
    if (position >= 0) {
      positionHolder.position = position;
      return 1;
    }
    if (position < -1) {
      setGranulePosition(-(position + 2));
    }

    // The seek map is created only after the seeker has had its first read call, and is sent just
    // once.
    if (!outputFormatSet) {
      SeekMap oggSeekMap = Assertions.i(oggSeeker.createSeekMap());
      extractorOutput.seekMap(oggSeekMap);
      outputFormatSet = true;
    }

    if (pageBytes > 0 || pageReader.populate(input)) {
      pageBytes = 0;
      ParsableByteArray packet = pageReader.c();
      long packetGranule = preparePayload(packet);
      // A packet is written when its count is non-negative and it reaches the seek target: with
      // granulePosition 1000, a count of 256 and pendingGranule 1200, 1256 >= 1200 so it is
      // output, stamped with the time of granule 1000.
      if (packetGranule >= 0 && granulePosition + packetGranule >= pendingGranule) {
        long timeUs = convertGranuleToTime(granulePosition);
        trackOutput.sampleData(packet, packet.g());
        trackOutput.sampleMetadata(timeUs, 1, packet.g(), 0, null);
        pendingGranule = -1;
      }
      granulePosition += packetGranule;
      return 0;
    }

    state = STATE_END_OF_INPUT;
    return -1;
  }

  /** Converts the granule to time. */
  protected long convertGranuleToTime(long granule) {
    // Multiplying before dividing keeps precision: granule 48000 at 48000 Hz gives 1000000 us.
    return (granule * 1000000L) / sampleRate;
  }

  protected long convertTimeToGranule(long timeUs) {
    // Inverse of convertGranuleToTime: 500000 us at 44100 Hz gives granule 22050.
    return (timeUs * sampleRate) / 1000000L;
  }

  /**
   * A full reset here means the next read starts over with header parsing from offset 0.
   */
  void init(ExtractorOutput output, TrackOutput trackOut) {
    this.extractorOutput = output;
    trackOutput = trackOut;
    reset(true);
  }

  protected void setGranulePosition(long granule) {
    granulePosition = granule;
  }

  /** Returns the number of audio samples in a package */
  protected abstract long preparePayload(ParsableByteArray packet);

  /**
   * Returns the same codes as readPages: 0 to keep reading, 1 to jump to positionHolder, -1 at end
   * of input.
   */
  final int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
    checkOutputs();

    switch (state) {
      case STATE_END_OF_INPUT:
        return -1;
      case STATE_READ_PACKETS:
        Util.j(oggSeeker);
        return readPages(input, positionHolder);
      case STATE_SKIP_HEADERS:
        // Reached only after reset(false); payloadStartPosition still holds the first payload
        // offset recorded during the earlier header pass, and state then goes straight to packet
        // reading.
        input.h((int) payloadStartPosition);
        state = STATE_READ_PACKETS;
        return 0;
      case STATE_READ_HEADERS:
        return readSetup(input);
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * 读取给定的包头，如果是头则进行头数据的构建.
   *
   * @return 是否还需要继续读取头数据包.
   * @throws IOException  IO错误
   */
  @EnsuresNonNullIf(expression = "#3.format", result = false)
  protected abstract boolean readHeaderPacket(ParsableByteArray packet, long position, SetupData setupData)
      throws IOException;

  /**
   * reset(true) drops the parsed setup and returns to header reading from offset 0; reset(false)
   * keeps setup and payload offset so headers are only skipped. Both clear the seek target and the
   * granule count.
   */
  protected void reset(boolean headerData) {
    if (headerData) {
      setupData = new SetupData();
      payloadStartPosition = 0;
      state = STATE_READ_HEADERS;
    } else {
      state = STATE_SKIP_HEADERS;
    }
    pendingGranule = -1;
    granulePosition = 0;
  }

  /**
   * A seek to 0 restarts from the stream start, parsing headers again only if no seek map was sent
   * yet; any other position is ignored while headers are still being read, otherwise the target
   * granule goes to the seeker and packet reading resumes.
   */
  final void seek(long position, long timeUs) {
    pageReader.e();
    if (position == 0) {
      reset(!outputFormatSet);
    } else if (state != STATE_READ_HEADERS) {
      pendingGranule = convertTimeToGranule(timeUs);
      Util.j(oggSeeker).startSeek(pendingGranule);
      state = STATE_READ_PACKETS;
    }
  }

  static class SetupData {
    OggSeeker seeker;
    Format format;
  }

  /**
   * Used when the input length is unknown: read always returns -1, so readPages never jumps nor
   * receives a granule, and the seek map reports the stream as unseekable.
   */
  private static final class UnseekableSeeker implements OggSeeker {

    @Override
    public SeekMap createSeekMap() {
      return new SeekMap.Unseekable(-9223372036854775807L);
    }

    @Override
    public long read(ExtractorInput input) {
      return -1;
    }

    @Override
    public void startSeek(long timeUs) {
      // Do nothing.
    }
  }
}

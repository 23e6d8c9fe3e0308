/*
 * Adapts the generic Ogg demuxer to Vorbis: parseHeaders takes the identification, comment and
 * setup packets one per call and combines them into a VorbisSetup, from which readHeaderPacket
 * builds an audio/vorbis Format whose codec init data are the identification bytes followed by the
 * raw setup packet. For each audio packet, preparePayload derives a sample count from the block
 * sizes of this packet and the previous one and appends it to the packet as four bytes. hasGranule
 * and previousBlockSize carry that state between packets and are reinitialised by reset and
 * setGranulePosition.
 */
package app.player.ogg;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;

import common.ParserException;

import extractor.VorbisUtil;

import util.Assertions;
import util.ParsableByteArray;

import g5.s_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.checkerframework.checker.nullness.qual.EnsuresNonNullIf;

/* package */ final class VorbisReader extends OggDemuxer {

  private VorbisUtil.VorbisIdHeader identificationHeader;
  /**
   * Holds the second header packet, parsed as a CommentHeader.
   */
  private VorbisUtil.CommentHeader setupHeader;
  private VorbisSetup vorbisSetup;
  private boolean hasGranule;
  private int previousBlockSize;

  /** 是否是 vorbis 类型. */
  public static boolean isVorbisHeader(ParsableByteArray data) {
    try {
      // Any ParserException from the check is turned into false instead of being thrown.
      return VorbisUtil.verifyVorbisHeaderCapturePattern(1, data, true);
    } catch (ParserException e) {
      return false;
    }
  }

  @Override
  protected void setGranulePosition(long granule) {
    super.setGranulePosition(granule);
    // A nonzero granule from the seeker lets the next packet count samples right away, with
    // previousBlockSize seeded from the identification header (0 if none yet); a zero granule
    // makes the next packet count 0.
    hasGranule = granule != 0;
    previousBlockSize = identificationHeader != null ? identificationHeader.g : 0;
  }

  @Override
  protected long preparePayload(ParsableByteArray packet) {
    byte[] data = packet.e();
    // An odd first byte marks a Vorbis header packet rather than audio; -1 tells readPages to
    // output nothing.
    if ((data[0] & 1) == 1) {
      return -1;
    }
    int packetBlockSize = getBlockSize(packet.e()[0], Assertions.i(vorbisSetup));
    // Each audio packet yields a quarter of the sum of its own and the previous block size, e.g.
    // (256 + 2048) / 4 = 576; the first packet after a reset yields 0.
    long samplesInPacket = hasGranule ? (previousBlockSize + packetBlockSize) / 4 : 0;
    appendGranule(packet, samplesInPacket);
    hasGranule = true;
    previousBlockSize = packetBlockSize;
    return samplesInPacket;
  }

  @Override
  @EnsuresNonNullIf(expression = "#3.format", result = false)
  protected boolean readHeaderPacket(
      ParsableByteArray packet, long position, SetupData setupData) throws IOException {
    // Once setup is complete, the packet seen here is the first one after the headers: returning
    // false ends the header loop, and the Format must already be built.
    if (vorbisSetup != null) {
      Assertions.e(setupData.format);
      return false;
    }

    vorbisSetup = parseHeaders(packet);
    // Null means parseHeaders still awaits more header packets, so the loop continues.
    if (vorbisSetup == null) {
      return true;
    }

    VorbisUtil.VorbisIdHeader identification = vorbisSetup.identification;
    List<byte[]> codecInitData = new ArrayList<>();
    codecInitData.add(identification.j);
    codecInitData.add(vorbisSetup.setupBytes);

    Metadata metadata = VorbisUtil.c(
        s_2.o(vorbisSetup.comment.b));

    setupData.format =
        new Format.Builder()
            .g0("audio/vorbis")
            .I(identification.e)
            .b0(identification.d)
            .J(identification.b)
            .h0(identification.c)
            .V(codecInitData)
            .setMetadata(metadata)
            .G();
    return true;
  }

  /**
   * Makes room for four more bytes, copying into a larger array when the current one is too small,
   * then writes the lowest 32 bits of granule little-endian into the last four; 0x01020304 becomes
   * 04 03 02 01.
   */
  static void appendGranule(ParsableByteArray buffer, long granule) {
    if (buffer.b() < buffer.g() + 4) {
      buffer.reset(Arrays.copyOf(buffer.e(), buffer.g() + 4));
    } else {
      buffer.T(buffer.g() + 4);
    }
    byte[] data = buffer.e();
    data[buffer.g() - 4] = (byte) (granule & 0xFF);
    data[buffer.g() - 3] = (byte) ((granule >>> 8) & 0xFF);
    data[buffer.g() - 2] = (byte) ((granule >>> 16) & 0xFF);
    data[buffer.g() - 1] = (byte) ((granule >>> 24) & 0xFF);
  }

  private static int getBlockSize(byte firstByte, VorbisSetup vorbisSetup) {
    // The mode number starts at bit 1 of the first byte, and that mode's flag selects which of two
    // identification header values is returned.
    int modeNumber = extractBits(firstByte, vorbisSetup.modeBits, 1);
    return vorbisSetup.modes[modeNumber].a
        ? vorbisSetup.identification.h
        : vorbisSetup.identification.g;
  }

  /** 从第 {@code offset} 位开始读取 {@code length} 个bits. */
  static int extractBits(byte current, int length, int offset) {
    // For current 0b00001110, length 2 and offset 1: 14 >> 1 = 7, masked with 0xFF >>> 6 = 3,
    // gives 3.
    return (current >> offset) & (0xFF >>> (8 - length));
  }

  @Override
  protected void reset(boolean headerData) {
    super.reset(headerData);
    // After a full reset, parseHeaders starts again at the identification packet; both kinds of
    // reset clear the block-size state.
    if (headerData) {
      vorbisSetup = null;
      identificationHeader = null;
      setupHeader = null;
    }
    previousBlockSize = 0;
    hasGranule = false;
  }

  /**
   * 解析 packet
   *
   * <p> 1- 如果为第一个 packet {@code packet}, 读取 identification header 然后返回.
   *
   * <p> 2- 如果为第二个 packet {@code packet}, 读取 comment header 然后返回
   *
   * <p> 3- 构建 {@link VorbisSetup} 的实例.
   *
   * @param packet vorbis packet 格式文件,
   * @return 如果都解析完成则返回构建好的 {@link VorbisSetup}
   * @throws IOException IO错误.
   */
  VorbisSetup parseHeaders(ParsableByteArray packet) throws IOException {
    // Each call consumes one packet: the first two are stored and null is returned, the third
    // completes the setup.
    if (identificationHeader == null) {
      identificationHeader = VorbisUtil.j(packet);
      return null;
    } else if (setupHeader == null) {
      setupHeader = VorbisUtil.h(packet);
      return null;
    }

    // The raw setup bytes are copied before readVorbisModes reads from the same packet.
    byte[] setupHeaderData = new byte[packet.g()];
    System.arraycopy(packet.e(), 0, setupHeaderData, 0, packet.g());

    VorbisUtil.Mode[] modes = VorbisUtil.readVorbisModes(packet, identificationHeader.b);
    // modeBits is derived from the highest mode index and later limits how many bits getBlockSize
    // reads.
    int modeBits = VorbisUtil.a(modes.length - 1);

    return new VorbisSetup(identificationHeader, setupHeader, setupHeaderData, modes, modeBits);
  }

  /** vorbis 配置文件封装类. */
  /* package */ static final class VorbisSetup {
    /** 描述数据包识别头的数据. */
    public final VorbisUtil.VorbisIdHeader identification;
    /** 描述数据包注释头的数据. */
    public final VorbisUtil.CommentHeader comment;
    /** setup 包的原始数据. */
    public final byte[] setupBytes;
    public final VorbisUtil.Mode[] modes;
    public final int modeBits;

    public VorbisSetup(
        VorbisUtil.VorbisIdHeader identification,
        VorbisUtil.CommentHeader comment,
        byte[] setupBytes,
        VorbisUtil.Mode[] modes,
        int modeBits) {
      this.identification = identification;
      this.comment = comment;
      this.setupBytes = setupBytes;
      this.modes = modes;
      this.modeBits = modeBits;
    }
  }
}

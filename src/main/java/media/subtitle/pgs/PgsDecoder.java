package media.subtitle.pgs;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;

import androidx.media3.common.util.Util;
import androidx.media3.common.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SimpleSubtitleDecoder;
import androidx.media3.extractor.text.SubtitleDecoderException;

/** Decodes PGS subtitle data. */
public final class PgsDecoder extends SimpleSubtitleDecoder {

  private final ParsableByteArray rawBuffer;
  private final ParsableByteArray inflatedBuffer;
  private final PgsParseState parseState;

  /**
   * Created on the first compressed packet and reused for later ones.
   */
  private Inflater inflater;

  /** Creates a new instance. */
  public PgsDecoder() {
    super("PgsDecoder");
    rawBuffer = new ParsableByteArray();
    inflatedBuffer = new ParsableByteArray();
    parseState = new PgsParseState();
  }

  @SuppressWarnings("ByteBufferBackingArray")
  private void inflatePacket(ParsableByteArray buffer) {
    if (buffer.bytesLeft() <= 0 || buffer.peekUnsignedByte() != 120) {
      // Either there's no more data or the data isn't deflate compressed.
      return;
    }

    if (inflater == null) {
      inflater = new Inflater();
    }

    if (Util.inflate(buffer, inflatedBuffer, inflater)) {
      // On success the buffer now reads the inflated bytes. On failure it keeps the raw data.
      buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
    }
  }

  /**
   * Sets the position to the next valid segment or the end of the buffer if none exists.
   */
  private static Cue parseSegment(ParsableByteArray buffer, PgsParseState parseState) {
    int limit = buffer.limit();
    int segmentType = buffer.readUnsignedByte();
    // Each segment starts with a 3-byte header: a type byte and a length of up to 65535 bytes.
    int segmentLength = buffer.readUnsignedShort();

    int nextSegmentStartPosition = buffer.getPosition() + segmentLength;

    Cue cue = null;
    // A segment running past the end is dropped by jumping to the limit, which also ends the
    // decode loop.
    if (nextSegmentStartPosition > limit) {
      buffer.setPosition(limit);
    } else {
      // Unknown types are skipped by length. Every segment ends at its declared end however much
      // its parser read, so a short or rejected segment never misaligns the next header.
      switch (segmentType) {
        case 20:
          parseState.parsePaletteSegment(buffer, segmentLength);
          break;
        case 21:
          parseState.parseObjectSegment(buffer, segmentLength);
          break;
        case 22:
          parseState.parsePresentationSegment(buffer, segmentLength);
          break;
        case 128:
          // We've reached the end of this set of segments, return a new Cue and reset the parseState.
          cue = parseState.buildCue();
          // The state is reset even when buildCue returns null for an incomplete set.
          parseState.reset();
          break;
        default:
          // Do nothing.
          break;
      }

      // Set the next position.
      buffer.setPosition(nextSegmentStartPosition);
    }

    return cue;
  }

  @Override
  protected Subtitle decode(byte[] data, int length, boolean reset) throws SubtitleDecoderException {
    rawBuffer.reset(data, length);
    inflatePacket(rawBuffer);
    // No parse state carries over between calls, so a cue comes only from a segment set complete
    // within one packet.
    parseState.reset();

    ArrayList<Cue> cues = new ArrayList<>();
    // Three bytes guarantee that a full segment header can be read.
    while (rawBuffer.bytesLeft() >= 3) {
      Cue cue = parseSegment(rawBuffer, parseState);
      if (cue != null) {
        cues.add(cue);
      }
    }

    return new PgsSubtitle(Collections.unmodifiableList(cues));
  }

  /** Contains the current state of the parse, including the unfinished Cues. */
  private static final class PgsParseState {
    private final ParsableByteArray objectBuffer;
    private final int[] palette;
    private boolean paletteSet;

    private int videoWidth;
    private int videoHeight;
    private int positionX;
    private int positionY;
    private int objectWidth;
    private int objectHeight;

    public PgsParseState() {
      objectBuffer = new ParsableByteArray();
      // One entry for each value of the unsigned index byte.
      palette = new int[256];
    }

    /** Sets the values of the PgsParseState back to its initial state. */
    public void reset() {
      videoWidth = 0;
      videoHeight = 0;
      positionX = 0;
      positionY = 0;
      objectWidth = 0;
      objectHeight = 0;
      objectBuffer.setLimit(0);
      // The palette array keeps its values, but a new palette segment is needed before a cue can
      // be built.
      paletteSet = false;
    }

    /**
     * Populates the pgsParseState with data from a presentation segment.
     */
    private void parsePresentationSegment(ParsableByteArray buffer, int length) {
      // 2 + 2 bytes of video size, 11 skipped, then 2 + 2 of position gives 19.
      final int expectedLength = 19;
      if (length < expectedLength) {
        // Either a corrupt data stream or not a PGS stream.
        return;
      }

      this.videoWidth = buffer.readUnsignedShort();
      this.videoHeight = buffer.readUnsignedShort();

      // Skip the fields between the video size and the cue position.
      buffer.skipBytes(11);

      // Read the Cue position.
      this.positionX = buffer.readUnsignedShort();
      this.positionY = buffer.readUnsignedShort();
    }

    /**
     * Populates the pgsParseState with data from a palette segment.
     */
    private void parsePaletteSegment(ParsableByteArray buffer, int segmentLength) {
      if (segmentLength % 5 != 2) {
        // A valid palette segment is 2 header bytes followed by 5-byte entries.
        return;
      }

      // Skip palette ID, and version
      buffer.skipBytes(2);
      // Indices missing from this segment become 0, which is fully transparent.
      Arrays.fill(palette, /* val= */ 0);

      // Integer division drops the 2 header bytes: a length of 17 gives 3 entries.
      int entryCount = segmentLength / 5;
      for (int i = 0; i < entryCount; i++) {
        int index = buffer.readUnsignedByte();
        int y = buffer.readUnsignedByte();
        // Cr is read before Cb.
        int cr = buffer.readUnsignedByte();
        int cb = buffer.readUnsignedByte();
        int alpha = buffer.readUnsignedByte();

        // Full Range YCbCr to RGB conversion.
        int r = (int) (y + 1.402 * (cr - 128));
        int g = (int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128));
        int b = (int) (y + 1.772 * (cb - 128));

        // Packed as ARGB. Clamping is needed because the formulas can leave 0..255. y 255 with cr
        // 255 gives r of about 433, stored as 255. y 128 with cb and cr 128 gives gray 128, 128,
        // 128.
        palette[index] =
            (Util.constrainValue(r, /* min= */ 0, /* max= */ 255) << 16)
                | (Util.constrainValue(g, /* min= */ 0, /* max= */ 255) << 8)
                | Util.constrainValue(b, /* min= */ 0, /* max= */ 255)
                | (alpha << 24);
      }

      paletteSet = true;
    }

    /**
     * Populates the pgsParseState with data from an object segment.
     */
    private void parseObjectSegment(ParsableByteArray buffer, int segmentLength) {
      if (segmentLength < 4) {
        return;
      }

      buffer.skipBytes(3);

      // Bit 0x80 of the fourth byte marks a segment that also carries the data length and object
      // size.
      boolean isFragmented = (buffer.readUnsignedByte() & 0x80) != 0;
      segmentLength -= 4;

      if (isFragmented) {
        // 3 bytes of data length plus 2 each for width and height.
        if (segmentLength < 7) {
          return;
        }

        // Read the fragment information and size the object buffer to the indicated data length.
        int dataLength = buffer.readUnsignedInt24();

        if (dataLength < 4) {
          return;
        }

        this.objectWidth = buffer.readUnsignedShort();
        this.objectHeight = buffer.readUnsignedShort();

        // Rewind 4 because it includes the width and height fields above in the data.
        objectBuffer.reset(dataLength - 4);
        segmentLength -= 7;
      }

      int position = objectBuffer.getPosition();
      int limit = objectBuffer.limit();
      // Later segments append at the buffer position. Bytes beyond the declared length are
      // ignored, and parseSegment skips past them.
      if (position < limit && segmentLength > 0) {
        int bytesToRead = Math.min(segmentLength, limit - position);
        buffer.readBytes(objectBuffer.getData(), position, bytesToRead);
        objectBuffer.setPosition(position + bytesToRead);
      }
    }

    /** Returns the parsed PGS Cue. */
    public Cue buildCue() {
      // A cue is built only when the object data is complete (position reached limit) and both
      // sizes and the palette are set.
      if (videoWidth == 0
          || videoHeight == 0
          || objectWidth == 0
          || objectHeight == 0
          || objectBuffer.limit() == 0
          || objectBuffer.getPosition() != objectBuffer.limit()
          || !paletteSet) {
        return null;
      }

      // Build the bitmap.
      objectBuffer.setPosition(0);
      int[] colors = new int[objectWidth * objectHeight];
      for (int i = 0; i < colors.length; ) {
        // A nonzero byte is a single pixel of that palette index.
        int colorIndex = objectBuffer.readUnsignedByte();
        if (colorIndex != 0) {
          colors[i++] = palette[colorIndex];
        } else {
          int switchBits = objectBuffer.readUnsignedByte();
          // A zero flag byte writes no pixels. Otherwise bit 0x40 selects a 14-bit run length (the
          // low 6 bits and the next byte) over a 6-bit one. Bit 0x80 adds a palette index byte;
          // without it the run is color 0. Example: 0, 0x8A, 3 is 10 pixels of palette[3], and 0,
          // 0x45, 0x10 is 1296 pixels of 0.
          if (switchBits != 0) {
            int runLength =
                (switchBits & 0x40) == 0 ? (switchBits & 0x3F) : ((switchBits & 0x3F) << 8) | objectBuffer.readUnsignedByte();

            int color = (switchBits & 0x80) == 0 ? 0 : palette[objectBuffer.readUnsignedByte()];
            // The fill stops at the array end, and the index jump past it ends the loop.
            Arrays.fill(colors, i, Math.min(i + runLength, colors.length), color);
            i += runLength;
          }
        }
      }

      // The bitmap is placed at fractions of the video size: x 480 with a width of 1920 gives
      // 0.25.
      Bitmap bitmap =
          Bitmap.createBitmap(colors, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);

      // Build the cue.
      return new Cue.Builder()
          .setBitmap(bitmap)
          .setPosition((float) positionX / videoWidth)
          .setPositionAnchor(0)
          .setLine((float) positionY / videoHeight, 0)
          .setLineAnchor(0)
          .setSize((float) objectWidth / videoWidth)
          .setBitmapHeight((float) objectHeight / videoHeight)
          .build();
    }
  }
}

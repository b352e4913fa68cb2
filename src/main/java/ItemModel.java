/*
 * Turns a packed sprite resource into drawable images, and draws animations and bitmap text with
 * them. load reads one byte array into several tables: per-frame sizes, sprite part lists,
 * animation records, palettes, packed pixel indices and stored checksums. To make a frame's image,
 * unpack expands its pixels, buildFramePng wraps them as indexed-colour PNG bytes, and
 * Image.createImage decodes the result. Images are kept per palette and frame in imageCache, and a
 * static ring per cache slot, shared by all instances, limits how many stay alive by clearing the
 * oldest entry's image. Text methods map characters to sprite indices and share the static
 * textStart, textEnd, maxLineWidth and textHeight fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemModel
{
  /**
   * Counts every image drawSprite builds and stores in the cache, across all instances.
   */
  private static int imageCount = 0;
  /**
   * Frames are the pixel images; frameWidths and frameHeights hold one unsigned byte per frame, so
   * each side is 0 to 255, and a zero side means the frame has no image.
   */
  private int frameCount;
  private byte[] frameWidths;
  private byte[] frameHeights;
  /**
   * Per sprite: how many spriteParts entries it has, and the index of its first entry; drawSprite
   * reads entry i at byte i * 4.
   */
  private byte[] spritePartCounts;
  private short[] spritePartStarts;
  /**
   * Four raw bytes per sprite, copied from the bytes that follow the sprite table.
   */
  private byte[] entryData;
  private byte[] spriteParts;
  /**
   * Per animation: its frame count, and the index of its first 5-byte record in frameRecords.
   */
  private byte[] animFrameTotals;
  private short[] animRecordStarts;
  /**
   * Five bytes per animation frame: sprite index, delay, signed x and y offsets, and flip flags in
   * the low 4 bits.
   */
  private byte[] frameRecords;
  /**
   * Up to 16 palettes. paletteRgb holds 3 bytes per colour in red, green, blue order and
   * paletteAlpha one byte per colour, both laid out to be copied straight into PNG chunks.
   */
  private byte[][] paletteRgb;
  private byte[][] paletteAlpha;
  private int paletteCount;
  /**
   * Palette used by drawSprite; control code 1 in drawText changes it until the text is done.
   */
  private int currentPalette;
  private short packingType;
  /**
   * Used only by packing type 25840, to split a byte into a palette index and a run length.
   */
  private int indexMask;
  private int indexShift;
  /**
   * All frames' packed bytes back to back; packedOffsets[f], read unsigned, is where frame f
   * starts.
   */
  private byte[] packedPixels;
  private short[] packedOffsets;
  /**
   * Indexed as imageCache[palette][frame]. Rows are created lazily, and a null entry means the
   * image must be built again.
   */
  private Image[][] imageCache;
  /**
   * Checksums written into each PNG. buildFramePng recomputes the palette and alpha ones, while
   * headerCrcs, dataAdlers and dataCrcs are stored values read by load.
   */
  private int[] paletteCrcs;
  private int[] alphaCrcs;
  private int[] headerCrcs;
  private int[] dataAdlers;
  private int[] dataCrcs;
  private static final byte[] pngSignature = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static final byte[] ihdrChunk = new byte[] { 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
  private static final byte[] idatChunk = new byte[] { 73, 68, 65, 84, 120, -100, 1 };
  private static final byte[] iendChunk = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  /**
   * Shared output of unpack for every instance. Each call overwrites it, so its contents must be
   * copied before the next unpack.
   */
  private static byte[] pixelBuffer = new byte[4096];
  /**
   * Static write state for buildFramePng and writeInt. Callers read pngLength straight after a
   * build, so builds must not interleave.
   */
  private static int pngLength = 0;
  private static int pngPos = 0;
  /**
   * Results of the last measureText or wrapText, in pixels, shared by all instances.
   */
  static int maxLineWidth;
  static int textHeight;
  /**
   * Maps a character code to a glyph sprite index; entries 192 to 255 also serve codes 1040 to
   * 1103.
   */
  byte[] charTable;
  /**
   * Extra pixels between text lines, which are 8 pixels tall.
   */
  private int lineGap = 0;
  /**
   * Character range for the text methods; -1 means from the start or to the end of the string.
   * wrapText sets both and resets them to -1.
   */
  private static int textStart = -1;
  private static int textEnd = -1;
  /**
   * Ring this model registers its images in; with -1, images built in drawSprite are not kept.
   */
  private int cacheSlot = -1;
  /**
   * Per ring: the owner model of each entry, its (palette, frame) key, and the next position to
   * overwrite.
   */
  private static ItemModel[][] cacheOwners;
  private static int[][][] cacheKeys;
  private static int[] cacheNext;
  private static int[] crcTable;

  ItemModel()
  {
    // Rebuilds the shared table that computeCrc depends on each time a model is made.
    buildCrcTable();
  }

  /**
   * Multi-byte numbers are little-endian. Any exception is swallowed, so a short or malformed
   * array leaves the fields that were read so far and nulls for the rest.
   */
  final void load(byte[] data, int offset)
  {
    try {
      System.gc();
      // the header fields are read from the 8 bytes at the offset
      int header = data[offset + 2] & 0xFF;
      header += ((data[offset + 3] & 0xFF) << 8);
      header += ((data[offset + 4] & 0xFF) << 16);
      header += ((data[offset + 5] & 0xFF) << 24);
      // Bytes 0 and 1 are never read; bytes 6 and 7 give the frame count.
      int k = data[offset + 6] & 0xFF;
      this.frameCount = (k + ((data[offset + 7] & 0xFF) << 8));
      offset += 8;
      if (this.frameCount > 0) {
        this.frameWidths = new byte[this.frameCount];
        this.frameHeights = new byte[this.frameCount];
        for (k = 0; k < this.frameCount; k++) {
          this.frameWidths[k] = data[(offset++)];
          this.frameHeights[k] = data[(offset++)];
        }
      }
      // Each section starts with a 16-bit count, and a zero count leaves that section's arrays
      // null.
      k = data[(offset++)] & 0xFF;
      k += ((data[(offset++)] & 0xFF) << 8);
      if (k > 0) {
        // Flag 0x400 in the header word makes spriteParts entries 6 bytes long; otherwise they are
        // 4 bytes.
        if ((header & 0x400) != 0)
          this.spriteParts = new byte[k * 6];
        else {
          this.spriteParts = new byte[k << 2];
        }System.arraycopy(data, offset, this.spriteParts, 0, this.spriteParts.length);
        offset += this.spriteParts.length;
      }
      k = data[(offset++)] & 0xFF;
      k += ((data[(offset++)] & 0xFF) << 8);
      if (k > 0) {
        this.spritePartCounts = new byte[k];
        this.spritePartStarts = new short[k];
        // Each sprite entry is 4 bytes: part count, one skipped byte, then a 16-bit start index
        // into spriteParts.
        for (int m = 0; m < k; m++) {
          this.spritePartCounts[m] = data[(offset++)];
          offset++;
          this.spritePartStarts[m] = ((short)(data[(offset++)] & 0xFF));
          this.spritePartStarts[m] = ((short)(this.spritePartStarts[m] + ((data[(offset++)] & 0xFF) << 8)));
        }
        // After the table come 4 more bytes per sprite.
        int m = k << 2;
        this.entryData = new byte[m];
        for (int n = 0; n < m; n++) {
          this.entryData[n] = data[(offset++)];
        }
      }
      k = data[(offset++)] & 0xFF;
      k += ((data[(offset++)] & 0xFF) << 8);
      if (k > 0) {
        this.frameRecords = new byte[k * 5];
        System.arraycopy(data, offset, this.frameRecords, 0, this.frameRecords.length);
        offset += this.frameRecords.length;
      }
      k = data[(offset++)] & 0xFF;
      k += ((data[(offset++)] & 0xFF) << 8);
      if (k > 0) {
        this.animFrameTotals = new byte[k];
        this.animRecordStarts = new short[k];
        // Each animation entry is 3 bytes: frame total, then a 16-bit first record index.
        for (int m = 0; m < k; m++) {
          this.animFrameTotals[m] = data[(offset++)];
          this.animRecordStarts[m] = ((short)(data[(offset++)] & 0xFF));
          this.animRecordStarts[m] = ((short)(this.animRecordStarts[m] + ((data[(offset++)] & 0xFF) << 8)));
        }
      }

      // Without frames there are no palettes or pixels to read.
      if (this.frameCount <= 0) {
        System.gc();
        return;
      }

      short paletteFormat = (short)(data[(offset++)] & 0xFF);
      paletteFormat += (short)((data[(offset++)] & 0xFF) << 8);
      this.paletteCount = (data[(offset++)] & 0xFF);
      int colorCount = data[(offset++)] & 0xFF;
      if (colorCount == 0)
        colorCount = 256;
      // Always 16 slots, so resizePalettes can add palettes without reallocating this array.
      this.paletteRgb = new byte[16][];
      this.paletteAlpha = new byte[16][];

      for (int palette = 0; palette < this.paletteCount; palette++)
      {
        this.paletteRgb[palette] = new byte[colorCount * 3];
        this.paletteAlpha[palette] = new byte[colorCount];

        int lo;
        int value;
        // Each case expands a stored colour to 8-bit red, green, blue and alpha. An unknown format
        // leaves the palette zero-filled and reads no bytes.
        switch (paletteFormat) {
        // Two bytes, low byte first. The top bit is alpha (opaque when set), followed by 5 bits
        // each of red, green and blue, each scaled up by 8. Example: 0xFFFF gives alpha 255 and
        // 248 in every channel.
        case 21781:
          for (int color = 0; color < colorCount; color++) {
            lo = data[(offset++)] & 0xFF;
            value = lo + ((data[(offset++)] & 0xFF) << 8);
            this.paletteAlpha[palette][color] = ((byte)((value & 0x8000) != 0 ? 255 : 0));
            this.paletteRgb[palette][(color * 3)] = ((byte)((value & 0x7C00) >> 7));
            this.paletteRgb[palette][(color * 3 + 1)] = ((byte)((value & 0x3E0) >> 2));
            this.paletteRgb[palette][(color * 3 + 2)] = ((byte)((value & 0x1F) << 3));
          }
          break;
        // 5, 6 and 5 bits of red, green and blue; only the value 63519 is transparent.
        case 25861:
          for (int color = 0; color < colorCount; color++) {
            lo = data[(offset++)] & 0xFF;
            value = lo + ((data[(offset++)] & 0xFF) << 8);
            this.paletteAlpha[palette][color] = ((byte)(value == 63519 ? 0 : 255));
            this.paletteRgb[palette][(color * 3)] = ((byte)((value & 0xF800) >> 8));
            this.paletteRgb[palette][(color * 3 + 1)] = ((byte)((value & 0x7E0) >> 3));
            this.paletteRgb[palette][(color * 3 + 2)] = ((byte)((value & 0x1F) << 3));
          }
          break;
        // The second byte holds alpha in its high 4 bits and red in its low 4, and the first holds
        // green then blue. Each 4-bit value fills both halves of its byte, so 0xF becomes 0xFF.
        case 17476:
          for (int color = 0; color < colorCount; color++) {
            lo = data[(offset++)] & 0xFF;
            value = data[(offset++)] & 0xFF;
            this.paletteAlpha[palette][color] = ((byte)(value & 0xF0 | value >> 4));
            this.paletteRgb[palette][(color * 3)] = ((byte)(value << 4 | value & 0xF));
            this.paletteRgb[palette][(color * 3 + 1)] = ((byte)(lo & 0xF0 | lo >> 4));
            this.paletteRgb[palette][(color * 3 + 2)] = ((byte)(lo << 4 | lo & 0xF));
          }
          break;
        // One byte: 3 bits red, 3 green and 2 blue; only the value 192 is transparent.
        case 12803:
          for (int color = 0; color < colorCount; color++) {
            lo = data[(offset++)] & 0xFF;
            this.paletteAlpha[palette][color] = ((byte)(lo == 192 ? 0 : 255));
            this.paletteRgb[palette][(color * 3)] = ((byte)(lo & 0xE0));
            this.paletteRgb[palette][(color * 3 + 1)] = ((byte)((lo & 0x1C) << 3));
            this.paletteRgb[palette][(color * 3 + 2)] = ((byte)((lo & 0x3) << 6));
          }
          break;
        // Four bytes in blue, green, red, alpha order.
        case -30584:
          for (int color = 0; color < colorCount; color++) {
            this.paletteRgb[palette][(color * 3 + 2)] = data[(offset++)];
            this.paletteRgb[palette][(color * 3 + 1)] = data[(offset++)];
            this.paletteRgb[palette][(color * 3)] = data[(offset++)];
            this.paletteAlpha[palette][color] = data[(offset++)];
          }
          break;
        // Three bytes in blue, green, red order; every colour is opaque.
        case -30712:
          for (int color = 0; color < colorCount; color++) {
            this.paletteRgb[palette][(color * 3 + 2)] = data[(offset++)];
            this.paletteRgb[palette][(color * 3 + 1)] = data[(offset++)];
            this.paletteRgb[palette][(color * 3)] = data[(offset++)];
            this.paletteAlpha[palette][color] = -1;
          }
        }
      }

      this.packingType = (short)(data[(offset++)] & 0xFF);
      this.packingType = (short)(this.packingType + ((data[(offset++)] & 0xFF) << 8));
      int j = 0;
      // Example: 16 colours gives j = 15, so indexShift = 4 and indexMask = 15.
      if (this.packingType == 25840) {
        // mask and shift split a byte into a palette index and a run length
        j = colorCount - 1;
        this.indexShift = 0;
        this.indexMask = 1;
        // Counts the bits in colorCount - 1. With 256 colours the shift is 8, so every run is 0
        // and each byte is one pixel.
        while (j != 0) {
          j >>= 1;
          this.indexMask <<= 1;
          this.indexShift += 1;
        }
        this.indexMask -= 1;
      }

      // Two passes over the same length-prefixed blocks. The first only sums lengths, to size
      // packedPixels and record each frame's start; the second copies the bytes.
      if (this.frameCount > 0) {
        this.packedOffsets = new short[this.frameCount];
        int total = 0;
        int pos = offset;
        int value;
        for (j = 0; j < this.frameCount; j++) {
          value = data[(pos++)] & 0xFF;
          value += ((data[(pos++)] & 0xFF) << 8);
          // Stored as a short and read back with & 0xFFFF, so starts up to 65535 survive.
          this.packedOffsets[j] = ((short)total);
          pos += value;
          total += value;
        }
        this.packedPixels = new byte[total];
        for (j = 0; j < this.frameCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          System.arraycopy(data, offset, this.packedPixels, this.packedOffsets[j] & 0xFFFF, value);
          offset += value;
        }

        // Then come 32-bit checksums: two per palette, then three per frame.
        this.paletteCrcs = new int[this.paletteCount];
        this.alphaCrcs = new int[this.paletteCount];
        this.headerCrcs = new int[this.frameCount];
        this.dataAdlers = new int[this.frameCount];
        this.dataCrcs = new int[this.frameCount];

        for (j = 0; j < this.paletteCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          value += ((data[(offset++)] & 0xFF) << 16);
          this.paletteCrcs[j] = (value + ((data[(offset++)] & 0xFF) << 24));
        }
        for (j = 0; j < this.paletteCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          value += ((data[(offset++)] & 0xFF) << 16);
          this.alphaCrcs[j] = (value + ((data[(offset++)] & 0xFF) << 24));
        }
        for (j = 0; j < this.frameCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          value += ((data[(offset++)] & 0xFF) << 16);
          this.headerCrcs[j] = (value + ((data[(offset++)] & 0xFF) << 24));
        }
        for (j = 0; j < this.frameCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          value += ((data[(offset++)] & 0xFF) << 16);
          this.dataAdlers[j] = (value + ((data[(offset++)] & 0xFF) << 24));
        }
        for (j = 0; j < this.frameCount; j++) {
          value = data[(offset++)] & 0xFF;
          value += ((data[(offset++)] & 0xFF) << 8);
          value += ((data[(offset++)] & 0xFF) << 16);
          this.dataCrcs[j] = (value + ((data[(offset++)] & 0xFF) << 24));
        }
      }
      System.gc();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds the palette 0 image of every frame with a non-zero size and replaces what was cached
   * there; the arguments do not change the result.
   */
  final void createImages(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if (this.frameCount == 0) {
      return;
    }
    int lastFrame = this.frameCount - 1;
    if (this.imageCache == null) {
      this.imageCache = new Image[this.paletteCount][];
    }
    // Only palette 0 gets a row here; drawSprite fills the other palettes on demand.
    if (this.imageCache[0] == null) {
      this.imageCache[0] = new Image[this.frameCount];
    }
    int savedPalette = this.currentPalette;
    this.currentPalette = 0;
    System.gc();

    for (int frame = 0; frame <= lastFrame; frame++) {
      if (((this.frameWidths[frame] & 0xFF) > 0) && ((this.frameHeights[frame] & 0xFF) > 0))
      {
        this.imageCache[0][frame] = Image.createImage(buildFramePng(0, frame), 0, pngLength);
      }
      // With a slot set, each frame is recorded in the ring as it is built, so a ring smaller than
      // the frame count clears earlier images again during this loop.
      if (this.cacheSlot != -1) {
        cacheImage(frame, 0);
      }
    }
    System.gc();

    this.currentPalette = savedPalette;

    System.gc();
  }

  /**
   * Assembles an 8-bit indexed PNG for one frame in the given palette, or returns null for a frame
   * with a zero side.
   */
  private byte[] buildFramePng(int palette, int frame)
  {
    int width = this.frameWidths[frame] & 0xFF;
    int height = this.frameHeights[frame] & 0xFF;
    if ((width <= 0) || (height <= 0)) return null;

    // Each row is preceded by one filter byte, hence width + 1. Example: 16x16 gives 272. With
    // width and height at most 255, rawLength is at most 65280 and fits the 16-bit block length.
    int rawLength = (width + 1) * height;

    // The 11 extra bytes are the 3 template bytes after the chunk type, the 4 length bytes written
    // below and the 4 bytes that close the rows.
    int dataLength = rawLength + 11;

    int rgbLength = this.paletteRgb[palette].length;
    int alphaLength = rgbLength / 3;

    // Example: a 16x16 frame with 16 colours has rgbLength = 48, alphaLength = 16 and dataLength =
    // 283, so 45 + 48 + 12 + 16 + 12 + 283 + 12 = 428. pngLength is static, and the caller reads it
    // right after this returns.
    pngLength = (45 + rgbLength + 12 + alphaLength + 12 + dataLength + 12);

    byte[] png = new byte[pngLength];
    System.arraycopy(pngSignature, 0, png, 0, 8);
    // Copies the header chunk template and patches only the low bytes of width and height, which
    // is enough because both are below 256.
    System.arraycopy(ihdrChunk, 0, png, 8, 21);
    png[19] = ((byte)width);

    png[23] = ((byte)height);
    pngPos = 29;
    // The header checksum is taken from headerCrcs, not computed.
    writeInt(png, this.headerCrcs[frame]);
    writeInt(png, rgbLength);
    // The palette and alpha checksums are computed over the chunk type and data, from chunkStart
    // to pngPos, so they follow colour changes made with setPaletteColors.
    int chunkStart = pngPos;
    int chunkType = 1347179589;
    png[(pngPos++)] = ((byte)(chunkType >> 24));
    png[(pngPos++)] = ((byte)(chunkType >> 16));
    png[(pngPos++)] = ((byte)(chunkType >> 8));
    png[(pngPos++)] = ((byte)chunkType);
    System.arraycopy(this.paletteRgb[palette], 0, png, pngPos, rgbLength);
    pngPos += rgbLength;
    this.paletteCrcs[palette] = computeCrc(png, chunkStart, pngPos - chunkStart, 0);
    writeInt(png, this.paletteCrcs[palette]);
    writeInt(png, alphaLength);
    chunkStart = pngPos;
    chunkType = 1951551059;
    png[(pngPos++)] = ((byte)(chunkType >> 24));
    png[(pngPos++)] = ((byte)(chunkType >> 16));
    png[(pngPos++)] = ((byte)(chunkType >> 8));
    png[(pngPos++)] = ((byte)chunkType);
    System.arraycopy(this.paletteAlpha[palette], 0, png, pngPos, alphaLength);
    pngPos += alphaLength;

    this.alphaCrcs[palette] = computeCrc(png, chunkStart, pngPos - chunkStart, 0);
    writeInt(png, this.alphaCrcs[palette]);
    writeInt(png, dataLength);
    System.arraycopy(idatChunk, 0, png, pngPos, 7);
    pngPos += 7;
    // The rows form one uncompressed block. It is preceded by its 16-bit length and the one's
    // complement of that length, low byte first.
    png[(pngPos++)] = ((byte)rawLength);
    png[(pngPos++)] = ((byte)(rawLength >> 8 & 0xFF));
    png[(pngPos++)] = ((byte)(~rawLength));
    png[(pngPos++)] = ((byte)(~rawLength >> 8 & 0xFF));

    // unpack returns the shared pixelBuffer, which is copied row by row at once, with a 0 filter
    // byte before each row.
    byte[] pixels = unpack(frame);
    for (int row = 0; row < height; row++) {
      png[pngPos] = 0;
      pngPos += 1;
      System.arraycopy(pixels, row * width, png, pngPos, width);
      pngPos += width;
    }
    // dataAdlers fills the 4 bytes that close the pixel data, and dataCrcs fills that chunk's
    // CRC. Both are stored values, so they must match these exact rows.
    writeInt(png, this.dataAdlers[frame]);
    writeInt(png, this.dataCrcs[frame]);
    System.arraycopy(iendChunk, 0, png, pngPos, 12);
    pngPos += 12;
    return png;
  }

  // decodes the packed pixel indices of a frame into the shared pixel buffer
  private byte[] unpack(int frame)
  {
    // Returns null if load did not reach the pixel data. Otherwise the buffer holds one palette
    // index per pixel, row by row.
    if ((this.packedPixels == null) || (this.packedOffsets == null)) return null;

    int width = this.frameWidths[frame] & 0xFF;
    int height = this.frameHeights[frame] & 0xFF;
    byte[] pixels = pixelBuffer;
    byte[] packed = this.packedPixels;
    int pos = this.packedOffsets[frame] & 0xFFFF;
    int out = 0;
    int pixelCount = width * height;
    // Each byte holds the index in its low bits and one less than its run length in the high bits.
    // Example: with 16 colours, 0x35 writes index 5 four times.
    if (this.packingType == 25840) {
      while (out < pixelCount) {
        int code = packed[(pos++)] & 0xFF;
        int value = code & this.indexMask;
        int run = code >> this.indexShift;
        while (run-- >= 0)
          pixels[(out++)] = ((byte)value);
      }
    }
    else if (this.packingType == 10225) {
      while (out < pixelCount) {
        int code = packed[(pos++)] & 0xFF;
        if (code > 127) {
          int value = packed[(pos++)] & 0xFF;
          code -= 128;
          while (code-- > 0)
            pixels[(out++)] = ((byte)value);
        }
        else {
          pixels[(out++)] = ((byte)code);
        }
      }
    }
    else if (this.packingType == 5632) {
      while (out < pixelCount) {
        pixels[(out++)] = ((byte)(packed[pos] >> 4 & 0xF));
        pixels[(out++)] = ((byte)(packed[pos] & 0xF));
        pos++;
      }
    }
    else if (this.packingType == 1024) {
      while (out < pixelCount) {
        pixels[(out++)] = ((byte)(packed[pos] >> 6 & 0x3));
        pixels[(out++)] = ((byte)(packed[pos] >> 4 & 0x3));
        pixels[(out++)] = ((byte)(packed[pos] >> 2 & 0x3));
        pixels[(out++)] = ((byte)(packed[pos] & 0x3));
        pos++;
      }
    }
    else if (this.packingType == 512) {
      while (out < pixelCount) {
        pixels[(out++)] = ((byte)(packed[pos] >> 7 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 6 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 5 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 4 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 3 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 2 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] >> 1 & 0x1));
        pixels[(out++)] = ((byte)(packed[pos] & 0x1));
        pos++;
      }
    }
    else if (this.packingType == 22018) {
      while (out < pixelCount) {
        pixels[(out++)] = packed[(pos++)];
      }
    }
    else if (this.packingType == 22258) {
      while (out < pixelCount) {
        int code = packed[(pos++)] & 0xFF;
        if (code > 127) {
          code -= 128;
          while (code-- > 0)
            pixels[(out++)] = packed[(pos++)];
        }
        else {
          int value = packed[(pos++)] & 0xFF;
          while (code-- > 0)
            pixels[(out++)] = ((byte)value);
        }
      }
    }
    return pixels;
  }

  final int getFrameDelay(int anim, int frame) {
    // The delay is byte 1 of the frame's record, read unsigned.
    return this.frameRecords[((this.animRecordStarts[anim] + frame) * 5 + 1)] & 0xFF;
  }

  final int getAnimFrameCount(int anim)
  {
    int count = 0;
    // When the lookup fails, for example before load or for an index out of range, this prints the
    // index and returns 0.
    try {
      count = this.animFrameTotals[anim] & 0xFF;
    } catch (Exception e) {
      System.out.println("anim = " + anim);
    }
    return count;
  }

  /**
   * A glyph's advance is the x offset byte of its sprite's first spriteParts entry. paramInt2 is
   * ignored.
   */
  private int getGlyphWidth(int sprite, int paramInt2) {
    return this.spriteParts[(this.spritePartStarts[sprite] << 2) + 1];
  }

  /**
   * Looks up the 5-byte record of the given animation frame and draws the sprite it names.
   */
  final void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int offsetX, int offsetY)
  {
    // The sprite lands at x - offsetX + the record's x, and likewise for y. The record's low 4 flag
    // bits are XORed into the flip flags.
    int record = (this.animRecordStarts[anim] + frame) * 5;
    int sprite = this.frameRecords[record] & 0xFF;
    int dx = offsetX - this.frameRecords[(record + 2)];
    int dy = offsetY - this.frameRecords[(record + 3)];
    drawSprite(g, sprite, x - dx, y - dy, flags ^ this.frameRecords[(record + 4)] & 0xF, dx, dy);
  }

  /**
   * Draws every spriteParts entry of the sprite at its offset. An entry with flag 0x10 names
   * another sprite and is drawn recursively, with flip flags combined by XOR; any other entry
   * names a frame.
   */
  final void drawSprite(Graphics g, int sprite, int x, int y, int flags, int offsetX, int offsetY) {
    int count = this.spritePartCounts[sprite] & 0xFF;

    for (int j = 0; j < count; j++) {
      // The + binds before <<, so this is the part index times 4: parts are read with a 4-byte
      // stride, where byte 0 is the index, bytes 1 and 2 the signed offsets and byte 3 the flags.
      int part = (this.spritePartStarts[sprite] + j << 2);
      int partFlags = this.spriteParts[(part + 3)] & 0xFF;
      int index = this.spriteParts[part] & 0xFF;
      int partX = x + this.spriteParts[(part + 1)];
      int partY = y + this.spriteParts[(part + 2)];

      if ((partFlags & 0x10) != 0) {
        drawSprite(g, index, partX, partY, flags ^ partFlags & 0xF, offsetX, offsetY);
      }
      else
      {
        int frameFlags = flags ^ partFlags & 0xF;
        int width = this.frameWidths[index] & 0xFF;
        int height = this.frameHeights[index] & 0xFF;
        if ((width <= 0) || (height <= 0)) continue;
        Image image = null;
        // Checks the cache row of the current palette. The length check covers a palette index
        // beyond the rows that exist.
        if ((this.imageCache != null) && (this.currentPalette < this.imageCache.length) && (this.imageCache[this.currentPalette] != null))
        {
          image = this.imageCache[this.currentPalette][index];
        }
        // Without a cache slot the image is rebuilt from PNG bytes on every draw and never stored.
        if (image == null) {
          image = Image.createImage(buildFramePng(this.currentPalette, index), 0, pngLength);

          if (this.cacheSlot != -1) {
            if (this.imageCache == null) {
              this.imageCache = new Image[this.paletteCount][];
            }
            if (this.imageCache[this.currentPalette] == null) {
              this.imageCache[this.currentPalette] = new Image[this.frameCount];
            }
            imageCount += 1;
            this.imageCache[this.currentPalette][index] = image;
            cacheImage(index, this.currentPalette);
          }
        }
        if (image != null) {
          int imageWidth = image.getWidth();
          int imageHeight = image.getHeight();
          // Bit 0x1 mirrors horizontally and bit 0x2 flips vertically, as the MIDP Sprite
          // transforms 2 and 1. Both bits together give transform 3, a 180-degree rotation; anchor
          // 0 places the top-left corner.
          if ((frameFlags & 0x1) != 0)
          {
            if ((frameFlags & 0x2) != 0)
              g.drawRegion(image, 0, 0, imageWidth, imageHeight, 3, partX, partY, 0);
            else
              g.drawRegion(image, 0, 0, imageWidth, imageHeight, 2, partX, partY, 0);
          }
          else if ((frameFlags & 0x2) != 0)
            g.drawRegion(image, 0, 0, imageWidth, imageHeight, 1, partX, partY, 0);
          else
            g.drawRegion(image, 0, 0, imageWidth, imageHeight, 0, partX, partY, 0);
        }
      }
    }
  }

  public final void setPalette(int palette)
  {
    this.currentPalette = palette;
  }

  final int getLineGap()
  {
    return this.lineGap;
  }

  final void setLineGap()
  {
    // With a gap of 1, each text line advances 9 pixels instead of 8.
    this.lineGap = 1;
  }

  final int measureText(String text)
  {
    maxLineWidth = 0;
    textHeight = 8;
    int lineWidth = 0;

    int start = textStart >= 0 ? textStart : 0;
    int end = textEnd >= 0 ? textEnd : text.length();

    for (int m = start; m < end; m++) {
      // Codes above 32 are mapped through charTable; code 255 matches neither branch and is used
      // as a glyph index as it stands.
      int code = text.charAt(m);
      if (code > 32) {
        if (code < 255)
          code = this.charTable[code] & 0xFF;
        else if (code > 255)
        {
          // Codes 1040 to 1103 read charTable entries 192 to 255. That result and any other code
          // above 255 then pass through remapChar, and anything still above 255 falls back to
          // charTable[0].
          if ((code >= 1040) && (code <= 1103)) {
            code = this.charTable[(code - 848)] & 0xFF;
          }
          code = remapChar(code);
          if (code > 255)
            code = this.charTable[0] & 0xFF;
        }
      }
      else
      {
        if (code == 32) {
          lineWidth += 2;
          continue;
        }if (code == 10) {
          if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;
          lineWidth = 0;
          textHeight += this.lineGap + 8;
          continue;
        }if (code == 1) {
          m++; continue;
        }if (code == 2) {
          // Code 2 makes the next character a raw glyph index, bypassing charTable.
          m++;
          code = text.charAt(m);
        }
        else {
          // Any other code at or below 32 is skipped.
          continue;
        }
      }
      lineWidth += 2 + getGlyphWidth(code, 0);
    }
    if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;
    return maxLineWidth;
  }

  /**
   * Maps certain codes above 255, and 211, 221 and 243, to fixed glyph indices, often sending
   * upper and lower case to the same glyph; all other codes pass through.
   */
  private static int remapChar(int code) {
    switch (code) {
    case 211:
    case 243:
      return 70;
    case 221:
      return 103;
    case 260:
    case 261:
      return 87;
    case 262:
    case 263:
      return 90;
    case 268:
      return 95;
    case 270:
      return 96;
    case 280:
    case 281:
      return 88;
    case 282:
      return 97;
    case 286:
    case 287:
      return 84;
    case 304:
      return 86;
    case 305:
      return 27;
    case 321:
    case 322:
      return 93;
    case 323:
    case 324:
      return 94;
    case 327:
      return 98;
    case 344:
      return 99;
    case 346:
    case 347:
      return 89;
    case 350:
    case 351:
      return 85;
    case 352:
      return 100;
    case 356:
      return 101;
    case 366:
      return 102;
    case 377:
    case 378:
      return 91;
    case 379:
    case 380:
      return 92;
    case 381:
      return 104;
    }
    return code;
  }

  /**
   * Draws lines of glyph sprites. The anchor bits use the MIDP Graphics values: 0x8 right, 0x1
   * horizontal centre, 0x20 bottom, 0x2 vertical centre. They shift the start by measureText's
   * results, so a top-left anchor needs no measuring.
   */
  final void drawText(Graphics g, String text, int x, int y, int anchor)
  {
    int lineX = x;

    y -= 3;
    if ((anchor & 0x2B) != 0) {
      measureText(text);
      if ((anchor & 0x8) != 0)
        lineX -= maxLineWidth;
      else if ((anchor & 0x1) != 0)
        lineX -= maxLineWidth >> 1;
      if ((anchor & 0x20) != 0)
        y -= textHeight;
      else if ((anchor & 0x2) != 0)
        y -= textHeight >> 1;
    }
    int penX = lineX;
    int penY = y;
    // Control code 1 changes currentPalette partway through the text; the saved value is restored
    // before returning.
    int savedPalette = this.currentPalette;

    int start = textStart >= 0 ? textStart : 0;
    int end = textEnd >= 0 ? textEnd : text.length();

    for (int m = start; m < end; m++) {
      int code = text.charAt(m);
      if (code > 32) {
        if (code < 255)
          code = this.charTable[code] & 0xFF;
        else if (code > 255)
        {
          if ((code >= 1040) && (code <= 1103)) {
            code = this.charTable[(code - 848)] & 0xFF;
          }
          code = remapChar(code);
          if (code > 255)
            code = this.charTable[0] & 0xFF;
        }
      }
      else
      {
        if (code == 32) {
          penX += 2;
          continue;
        }
        if (code == 10) {
          penX = lineX;
          penY += this.lineGap + 8;
          continue;
        }
        if (code == 1) {
          m++;
          // The character's numeric value becomes the palette index.
          this.currentPalette = text.charAt(m); continue;
        }
        if (code == 2) {
          m++;
          code = text.charAt(m);
        }
        else {
          continue;
        }
      }
      // The glyph index is a sprite index, drawn without flip flags.
      drawSprite(g, code, penX, penY, 0, 0, 0);
      penX += 2 + getGlyphWidth(code, 0);
    }
    this.currentPalette = savedPalette;
  }

  final int drawTextWrapped(Graphics g, String text, int x, int y, int anchor)
  {
    // Uses a fixed width of 128, which leaves 126 usable pixels.
    return wrapText(g, text, x, y, 128, anchor);
  }

  /**
   * Wraps to width - 2 pixels and draws the lines. With null Graphics it only counts lines and
   * sets textHeight. Returns the line count, or -1 for empty input or a non-positive width. The
   * break table has 100 slots, including the final end entry.
   */
  final int wrapText(Graphics g, String text, int x, int y, int width, int anchor) {
    if ((text == null) || (text.length() == 0) || (width <= 0)) return -1;

    width -= 2;

    int lineCount = 0;

    int length = text.length();
    int[] breaks = new int[100];

    // Each word is measured from wordStart, the index of the space before it (0 for the first
    // word), so its width includes that space's 2 pixels.
    int wordStart = 0;
    int lineWidth = 0;

    for (int i = 0; i < length; i++) {
      // Example: "ab cd" with glyph advances of 3 and 20 usable pixels. "ab" measures 10. " cd"
      // measures 12, and 22 exceeds 20, so a break is stored at 2 and the new line starts at 12.
      // The breaks become 2 and 5.
      if ((text.charAt(i) == ' ') || (i == length - 1)) {
        textStart = wordStart;
        if (i == length - 1) textEnd = (i + 1); else textEnd = i;
        measureText(text);
        lineWidth += maxLineWidth;
        if (lineWidth > width) { breaks[(lineCount++)] = wordStart; lineWidth = maxLineWidth; }
        wordStart = i;
      }
      // A newline ends the line at its own index, after first breaking before the current word if
      // the word no longer fits.
      if (text.charAt(i) == '\n') {
        textStart = wordStart; textEnd = (i + 1);
        measureText(text);
        if (lineWidth + maxLineWidth > width) breaks[(lineCount++)] = wordStart;
        breaks[(lineCount++)] = i;
        wordStart = i;
        lineWidth = 0;
      }
    }
    // The string's length is always the last break, so lineCount is at least 1.
    breaks[(lineCount++)] = length;
    textStart = textEnd = -1;
    int lineHeight = 8 + this.lineGap;
    textHeight = lineHeight * lineCount;
    if (g == null) return lineCount;
    if ((anchor & 0x20) != 0)
      y -= textHeight;
    else if ((anchor & 0x2) != 0)
      y -= textHeight >> 1;
    for (int i = 0; i < lineCount; i++) {
      // Line i runs from just after the previous break, skipping the space or newline there, up to
      // breaks[i].
      textStart = (i > 0 ? breaks[(i - 1)] + 1 : 0);
      textEnd = breaks[i];
      // Vertical alignment was applied above to the whole block, so only the horizontal anchor
      // bits (mask 0xD) reach drawText.
      drawText(g, text, x, y + lineHeight * i + 2, anchor & 0xD);
    }
    textStart = textEnd = -1;
    return lineCount;
  }

  /**
   * Writes value big-endian at the shared pngPos and advances it by 4.
   */
  private static void writeInt(byte[] buffer, int value) {
    buffer[(pngPos++)] = ((byte)(value >>> 24));
    buffer[(pngPos++)] = ((byte)(value >> 16));
    buffer[(pngPos++)] = ((byte)(value >> 8));
    buffer[(pngPos++)] = ((byte)value);
  }

  public static void resetPixelBuffer(int paramInt) {
    // Reallocates the shared buffer only when it is missing or a different size, then calls
    // MainCanvas.gcAndPause; the argument has no effect.
    if ((pixelBuffer == null) || (pixelBuffer.length != 4096)) {
      pixelBuffer = null;
      pixelBuffer = new byte[4096];
      MainCanvas.gcAndPause();
    }
  }

  public final int getTextWidth(String text) {
    measureText(text);
    return maxLineWidth;
  }

  /**
   * Sums the delays of an animation from the given frame to its end; a frame past the end
   * gives -1.
   */
  public final int getAnimDuration(int anim, int frame){

    int count = getAnimFrameCount(anim);

    if (frame >= count) {
      return -1;
    }

    int sum = 0;

    // Example: delays 3, 4 and 5 summed from frame 1 give 9.
    for (int l = frame; l < count; l++)
      sum += getFrameDelay(anim, l);
    return sum;
  }

  /**
   * Drops palette, pixel and checksum data but keeps cached images and the frame, sprite and
   * animation tables, so afterwards only frames already in imageCache can still be drawn.
   */
  public final void release()
  {
    this.paletteRgb = null;
    this.paletteAlpha = null;
    this.packedPixels = null;
    this.packedOffsets = null;
    this.paletteCrcs = null;
    this.headerCrcs = null;
    this.dataCrcs = null;
    this.dataAdlers = null;
    this.alphaCrcs = null;
  }

  /**
   * Packs each colour into one int: blue in the top byte, then green, then red, with alpha in the
   * low byte, the layout setPaletteColors reads. Example: red 255, green 0, blue 16, alpha 255
   * gives 0x1000FFFF.
   */
  public final int[] getPaletteArgb(int palette)
  {
    int[] argb = new int[this.paletteAlpha[palette].length];
    for (int i = 0; i < argb.length; i++) {
      argb[i] = 0;
      // The masks remove the sign extension of the signed palette bytes.
      argb[i] |= this.paletteRgb[palette][(i * 3 + 2)] << 24 & 0xFF000000;
      argb[i] |= this.paletteRgb[palette][(i * 3 + 1)] << 16 & 0xFF0000;
      argb[i] |= this.paletteRgb[palette][(i * 3)] << 8 & 0xFF00;
      argb[i] |= this.paletteAlpha[palette][i] & 0xFF;
    }
    return argb;
  }

  /**
   * Sets the palette count to exactly 4. New palettes start all black with a copy of palette 0's
   * alpha, palettes past the fourth are dropped, and the argument has no effect.
   */
  public final void resizePalettes(int paramInt)
  {
    this.paletteCrcs = new int[4];
    this.alphaCrcs = new int[4];
    if (4 > this.paletteCount) {
      for (int i = 0; i < 4 - this.paletteCount; i++) {
        this.paletteRgb[(this.paletteCount + i)] = new byte[this.paletteRgb[0].length];
        this.paletteAlpha[(this.paletteCount + i)] = new byte[this.paletteAlpha[0].length];
        for (int j = 0; j < this.paletteAlpha[0].length; j++)
          this.paletteAlpha[(this.paletteCount + i)][j] = this.paletteAlpha[0][j];
      }
      // Grows the cache to 4 rows so drawSprite can store images for the added palettes.
      if ((this.imageCache != null) && (this.imageCache.length < 4)) {
        Image[][] grown = new Image[4][];
        System.arraycopy(this.imageCache, 0, grown, 0, this.imageCache.length);
        this.imageCache = grown;
      }
    }
    else if (4 < this.paletteCount) {
      for (int i = 0; i < this.paletteCount - 4; i++) {
        this.paletteRgb[(this.paletteCount - 1 - i)] = null;
        this.paletteAlpha[(this.paletteCount - 1 - i)] = null;
      }
    }
    this.paletteCount = 4;
  }

  /**
   * -1 selects the current palette. Sets as many colours as both the array and the palette hold.
   * An entry of -1 keeps its colour, and alpha bytes are ignored.
   */
  public final void setPaletteColors(int[] colors, int palette)
  {
    if (palette == -1)
      palette = this.currentPalette;
    int count = MainCanvas.minInt(this.paletteRgb[palette].length / 3, colors.length);
    for (int j = 0; j < count; j++) {
      if (-1 == colors[j]) {
        continue;
      }
      this.paletteRgb[palette][(j * 3 + 2)] = ((byte)(colors[j] >>> 24));
      this.paletteRgb[palette][(j * 3 + 1)] = ((byte)(colors[j] >> 16));
      this.paletteRgb[palette][(j * 3)] = ((byte)(colors[j] >> 8));
    }
    // Drops images built from the old colours so the next draw rebuilds them.
    if ((this.imageCache != null) && (this.imageCache[palette] != null)) {
      for (int j = 0; j < this.frameCount; j++) {
        this.imageCache[palette][j] = null;
      }
    }
    // releaseCache(false) removes every ring entry this model owns, in any palette, and clears
    // cacheSlot, which is then put back. After that, the ring no longer clears any of those
    // images.
    if (this.cacheSlot != -1) {
      int slot = this.cacheSlot;
      releaseCache(false);
      this.cacheSlot = slot;
    }
  }

  /**
   * sizes[i] is the number of images slot i can hold.
   */
  public static void initCache(int[] sizes) {
    // Replaces any earlier rings, and every ring starts writing at position 0.
    cacheOwners = new ItemModel[sizes.length][];
    cacheKeys = new int[sizes.length][][];
    cacheNext = new int[sizes.length];
    for (int i = 0; i < sizes.length; i++) {
      cacheOwners[i] = new ItemModel[sizes[i]];
      cacheKeys[i] = new int[sizes[i]][];
      for (int j = 0; j < sizes[i]; j++)
        cacheKeys[i][j] = new int[2];
    }
  }

  public static void clearCache(int slot) {
    // Clears the cached image behind each entry of one ring and empties the entry, but keeps the
    // ring's next write position.
    for (int i = 0; i < cacheOwners[slot].length; i++)
      if (cacheOwners[slot][i] != null) {
        cacheOwners[slot][i].imageCache[cacheKeys[slot][i][0]][cacheKeys[slot][i][1]] = null;

        cacheOwners[slot][i] = null;
      }
  }

  /**
   * Stores (palette, frame) at the next ring position. It first clears the
   * image of the entry already there, even if another model owns it. Errors, such as an
   * uninitialised ring, are ignored.
   */
  private void cacheImage(int frame, int palette)
  {
    // Example: in a ring of 3, caching a fourth image clears the imageCache entry of the first.
    try {
      int next = cacheNext[this.cacheSlot];
      if (cacheOwners[this.cacheSlot][next] != null)
        cacheOwners[this.cacheSlot][next].imageCache[cacheKeys[this.cacheSlot][next][0]][cacheKeys[this.cacheSlot][next][1]] = null;

      cacheOwners[this.cacheSlot][next] = this;
      cacheKeys[this.cacheSlot][next][0] = palette;
      cacheKeys[this.cacheSlot][next][1] = frame;
      cacheNext[this.cacheSlot] = ((cacheNext[this.cacheSlot] + 1) % cacheOwners[this.cacheSlot].length);
    }
    catch (Exception e) {
    }
  }

  public final void setCacheSlot(int slot) {
    // The slot must name a ring made by initCache; from then on drawSprite keeps the images it
    // builds.
    this.cacheSlot = slot;
  }

  public final void releaseCache(boolean dropImages)
  {
    int i;
    // Removes this model's entries from its ring and detaches it from the ring. With dropImages
    // true, it also clears every cached image in every palette.
    if ((this.cacheSlot != -1) && (cacheOwners != null) && (cacheOwners[this.cacheSlot] != null)) {
      for (i = 0; i < cacheOwners[this.cacheSlot].length; i++) {
        if (cacheOwners[this.cacheSlot][i] == this) {
          cacheOwners[this.cacheSlot][i] = null;
        }
      }
    }
    this.cacheSlot = -1;
    if (dropImages)
    {
      if ((this.frameCount == 0) || (this.imageCache == null)) return;

      for (i = 0; i < this.imageCache.length; i++)
      {
        if (this.imageCache[i] == null)
          continue;
        for (int j = 0; j < this.imageCache[i].length; j++)
          this.imageCache[i][j] = null;
      }
    }
  }

  private static void buildCrcTable()
  {
    // Fills the standard CRC-32 lookup table for the reflected polynomial 0xEDB88320, which PNG
    // chunk checksums use.
    crcTable = new int[256];
    for (int i = 0; i < 256; i++) {
      int crc = i;
      for (int j = 8; j > 0; j--) {
        if ((crc & 0x1) == 1)
          crc = crc >>> 1 ^ 0xEDB88320;
        else
          crc >>>= 1;
      }
      crcTable[i] = crc;
    }
  }

  private static int computeCrc(byte[] data, int offset, int length, int paramInt3)
  {
    // Standard CRC-32 of length bytes from offset: it starts at all ones and is inverted at the
    // end, and the last argument has no effect.
    int crc = -1;
    while (length-- != 0) {
      // The table entry for the low 8 bits of crc XOR the next byte replaces the byte shifted out.
      crc = crcTable[((crc ^ data[(offset++)]) & 0xFF)] ^ crc >>> 8;
    }
    return crc ^ 0xFFFFFFFF;
  }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemModel
{
  /**
   * Counts images created and stored by drawSprite across all instances. It is only ever
   * incremented.
   */
  private static int imageCount = 0;
  private int frameCount;
  private byte[] frameWidths;
  private byte[] frameHeights;
  private byte[] animFrameCounts;
  private short[] animStarts;
  private byte[] entryData;
  private byte[] frameData;
  private byte[] animFrameTotals;
  private short[] animRecordStarts;
  private byte[] frameRecords;
  private byte[][] paletteRgb;
  private byte[][] paletteAlpha;
  private int paletteCount;
  private int currentPalette;
  private short packingType;
  private int indexMask;
  private int indexShift;
  private byte[] packedPixels;
  private short[] packedOffsets;
  private Image[][] imageCache;
  private int[] paletteCrcs;
  private int[] alphaCrcs;
  private int[] frameOffsetX;
  private int[] frameOffsetY;
  private int[] frameExtra;
  private static final byte[] pngSignature = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static final byte[] ihdrChunk = new byte[] { 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
  private static final byte[] idatChunk = new byte[] { 73, 68, 65, 84, 120, -100, 1 };
  private static final byte[] iendChunk = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  /**
   * Shared by all instances. unpack decodes into it and returns it, so its contents last only
   * until the next unpack. A frame must have at most 4096 pixels, for example 64x64.
   */
  private static byte[] pixelBuffer = new byte[4096];
  private static int pngLength = 0;
  private static int pngPos = 0;
  static int maxLineWidth;
  static int textHeight;
  byte[] charTable;
  private int lineGap = 0;
  /**
   * textStart and textEnd limit measureText and drawText to a substring, where -1 means from the
   * start or to the end. wrapText sets both for each line and resets them to -1.
   */
  private static int textStart = -1;
  private static int textEnd = -1;
  private int cacheSlot = -1;
  /**
   * Shared ring caches, one per slot. cacheOwners[slot][i] is the model holding an image,
   * cacheKeys[slot][i] is its {palette, frame}, and cacheNext[slot] is the next entry to evict.
   */
  private static ItemModel[][] cacheOwners;
  private static int[][][] cacheKeys;
  private static int[] cacheNext;
  private static int[] crcTable;

  ItemModel()
  {
    // crcTable is static but is rebuilt by every constructor.
    buildCrcTable();
  }

  /**
   * Counts are little-endian 16-bit values. Any exception, such as one from a truncated buffer,
   * ends loading silently and keeps the fields read so far.
   */
  final void load(byte[] paramArrayOfByte, int paramInt)
  {
    try {
      System.gc();
      // the header fields are read from the 8 bytes at the offset
      int i = paramArrayOfByte[paramInt + 2] & 0xFF;
      i += ((paramArrayOfByte[paramInt + 3] & 0xFF) << 8);
      i += ((paramArrayOfByte[paramInt + 4] & 0xFF) << 16);
      i += ((paramArrayOfByte[paramInt + 5] & 0xFF) << 24);
      int k = paramArrayOfByte[paramInt + 6] & 0xFF;
      this.frameCount = (k + ((paramArrayOfByte[paramInt + 7] & 0xFF) << 8));
      paramInt += 8;
      if (this.frameCount > 0) {
        this.frameWidths = new byte[this.frameCount];
        this.frameHeights = new byte[this.frameCount];
        for (k = 0; k < this.frameCount; k++) {
          this.frameWidths[k] = paramArrayOfByte[(paramInt++)];
          this.frameHeights[k] = paramArrayOfByte[(paramInt++)];
        }
      }
      k = paramArrayOfByte[(paramInt++)] & 0xFF;
      k += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
      if (k > 0) {
        // Flag 0x400 in the header word makes frameData entries 6 bytes long; otherwise they are 4
        // bytes.
        if ((i & 0x400) != 0)
          this.frameData = new byte[k * 6];
        else {
          this.frameData = new byte[k << 2];
        }System.arraycopy(paramArrayOfByte, paramInt, this.frameData, 0, this.frameData.length);
        paramInt += this.frameData.length;
      }
      k = paramArrayOfByte[(paramInt++)] & 0xFF;
      k += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
      if (k > 0) {
        this.animFrameCounts = new byte[k];
        this.animStarts = new short[k];
        for (int m = 0; m < k; m++) {
          this.animFrameCounts[m] = paramArrayOfByte[(paramInt++)];
          // One byte per entry is skipped.
          paramInt++;
          this.animStarts[m] = ((short)(paramArrayOfByte[(paramInt++)] & 0xFF));
          this.animStarts[m] = ((short)(this.animStarts[m] + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8)));
        }
        int m = k << 2;
        this.entryData = new byte[m];
        for (int n = 0; n < m; n++) {
          this.entryData[n] = paramArrayOfByte[(paramInt++)];
        }
      }
      k = paramArrayOfByte[(paramInt++)] & 0xFF;
      k += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
      if (k > 0) {
        this.frameRecords = new byte[k * 5];
        System.arraycopy(paramArrayOfByte, paramInt, this.frameRecords, 0, this.frameRecords.length);
        paramInt += this.frameRecords.length;
      }
      k = paramArrayOfByte[(paramInt++)] & 0xFF;
      k += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
      if (k > 0) {
        this.animFrameTotals = new byte[k];
        this.animRecordStarts = new short[k];
        for (int m = 0; m < k; m++) {
          this.animFrameTotals[m] = paramArrayOfByte[(paramInt++)];
          this.animRecordStarts[m] = ((short)(paramArrayOfByte[(paramInt++)] & 0xFF));
          this.animRecordStarts[m] = ((short)(this.animRecordStarts[m] + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8)));
        }
      }

      // Without frames there are no palettes or pixels, so only the layout tables are loaded.
      if (this.frameCount <= 0) {
        System.gc();
        return;
      }

      short s = (short)(paramArrayOfByte[(paramInt++)] & 0xFF);
      s += (short)((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
      // A palette size byte of 0 means 256 entries. At most 16 palettes fit; more throws, which
      // ends loading.
      this.paletteCount = (paramArrayOfByte[(paramInt++)] & 0xFF);
      int i1 = paramArrayOfByte[(paramInt++)] & 0xFF;
      if (i1 == 0)
        i1 = 256;
      this.paletteRgb = new byte[16][];
      this.paletteAlpha = new byte[16][];

      for (int i2 = 0; i2 < this.paletteCount; i2++)
      {
        this.paletteRgb[i2] = new byte[i1 * 3];
        this.paletteAlpha[i2] = new byte[i1];

        int i3;
        int i4;
        switch (s) {
        // Two bytes per colour. Bit 15 sets alpha to 0 or 255, then 5 bits each of red, green and
        // blue are shifted up to 8 bits.
        case 21781:
          for (int j1 = 0; j1 < i1; j1++) {
            i3 = paramArrayOfByte[(paramInt++)] & 0xFF;
            i4 = i3 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
            this.paletteAlpha[i2][j1] = ((byte)((i4 & 0x8000) != 0 ? 255 : 0));
            this.paletteRgb[i2][(j1 * 3)] = ((byte)((i4 & 0x7C00) >> 7));
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)((i4 & 0x3E0) >> 2));
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)((i4 & 0x1F) << 3));
          }
          break;
        // Two bytes per colour, with 5 bits red, 6 green and 5 blue. Only the value 63519 is
        // transparent.
        case 25861:
          for (int j1 = 0; j1 < i1; j1++) {
            i3 = paramArrayOfByte[(paramInt++)] & 0xFF;
            i4 = i3 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
            this.paletteAlpha[i2][j1] = ((byte)(i4 == 63519 ? 0 : 255));
            this.paletteRgb[i2][(j1 * 3)] = ((byte)((i4 & 0xF800) >> 8));
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)((i4 & 0x7E0) >> 3));
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)((i4 & 0x1F) << 3));
          }
          break;
        // The first byte holds the green and blue nibbles, the second holds alpha and red. Each
        // nibble is repeated into both halves, so 0xF becomes 0xFF.
        case 17476:
          for (int j1 = 0; j1 < i1; j1++) {
            i3 = paramArrayOfByte[(paramInt++)] & 0xFF;
            i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
            this.paletteAlpha[i2][j1] = ((byte)(i4 & 0xF0 | i4 >> 4));
            this.paletteRgb[i2][(j1 * 3)] = ((byte)(i4 << 4 | i4 & 0xF));
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)(i3 & 0xF0 | i3 >> 4));
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)(i3 << 4 | i3 & 0xF));
          }
          break;
        // One byte per colour, with 3 bits red, 3 green and 2 blue. The value 192 is transparent.
        case 12803:
          for (int j1 = 0; j1 < i1; j1++) {
            i3 = paramArrayOfByte[(paramInt++)] & 0xFF;
            this.paletteAlpha[i2][j1] = ((byte)(i3 == 192 ? 0 : 255));
            this.paletteRgb[i2][(j1 * 3)] = ((byte)(i3 & 0xE0));
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)((i3 & 0x1C) << 3));
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)((i3 & 0x3) << 6));
          }
          break;
        // Four bytes per colour in blue, green, red, alpha order, stored here as red, green, blue.
        case -30584:
          for (int j1 = 0; j1 < i1; j1++) {
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteRgb[i2][(j1 * 3)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteAlpha[i2][j1] = ((byte)paramArrayOfByte[(paramInt++)]);
          }
          break;
        // Three bytes per colour in blue, green, red order, all opaque.
        case -30712:
          for (int j1 = 0; j1 < i1; j1++) {
            this.paletteRgb[i2][(j1 * 3 + 2)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteRgb[i2][(j1 * 3 + 1)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteRgb[i2][(j1 * 3)] = ((byte)paramArrayOfByte[(paramInt++)]);
            this.paletteAlpha[i2][j1] = -1;
          }
        }
      }

      this.packingType = (short)(paramArrayOfByte[(paramInt++)] & 0xFF);
      this.packingType = (short)(this.packingType + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8));
      int j1 = 0;
      // Example: 16 colours gives j1 = 15, so indexShift = 4 and indexMask = 15.
      if (this.packingType == 25840) {
        // mask and shift split a byte into a palette index and a run length
        j1 = i1 - 1;
        this.indexShift = 0;
        this.indexMask = 1;
        while (j1 != 0) {
          j1 >>= 1;
          this.indexMask <<= 1;
          this.indexShift += 1;
        }
        this.indexMask -= 1;
      }

      if (this.frameCount > 0) {
        // The first pass sums the per-frame lengths so packedPixels is allocated once; the second
        // pass copies. Offsets are shorts read back with & 0xFFFF, so the total packed data must
        // stay under 65536 bytes.
        this.packedOffsets = new short[this.frameCount];
        int i3 = 0;
        i1 = paramInt;
        int i4;
        for (j1 = 0; j1 < this.frameCount; j1++) {
          i4 = paramArrayOfByte[(i1++)] & 0xFF;
          i4 += ((paramArrayOfByte[(i1++)] & 0xFF) << 8);
          this.packedOffsets[j1] = ((short)i3);
          i1 += i4;
          i3 += i4;
        }
        this.packedPixels = new byte[i3];
        for (j1 = 0; j1 < this.frameCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          System.arraycopy(paramArrayOfByte, paramInt, this.packedPixels, this.packedOffsets[j1] & 0xFFFF, i4);
          paramInt += i4;
        }

        // The CRCs read here are overwritten each time buildFramePng builds a frame.
        this.paletteCrcs = new int[this.paletteCount];
        this.alphaCrcs = new int[this.paletteCount];
        // buildFramePng copies these three per-frame values unchanged into checksum positions of
        // the frame's header and pixel chunks. Those chunks depend only on the frame, not on the
        // palette.
        this.frameOffsetX = new int[this.frameCount];
        this.frameOffsetY = new int[this.frameCount];
        this.frameExtra = new int[this.frameCount];

        for (j1 = 0; j1 < this.paletteCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 16);
          this.paletteCrcs[j1] = (i4 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 24));
        }
        for (j1 = 0; j1 < this.paletteCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 16);
          this.alphaCrcs[j1] = (i4 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 24));
        }
        for (j1 = 0; j1 < this.frameCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 16);
          this.frameOffsetX[j1] = (i4 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 24));
        }
        for (j1 = 0; j1 < this.frameCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 16);
          this.frameOffsetY[j1] = (i4 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 24));
        }
        for (j1 = 0; j1 < this.frameCount; j1++) {
          i4 = paramArrayOfByte[(paramInt++)] & 0xFF;
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 8);
          i4 += ((paramArrayOfByte[(paramInt++)] & 0xFF) << 16);
          this.frameExtra[j1] = (i4 + ((paramArrayOfByte[(paramInt++)] & 0xFF) << 24));
        }
      }
      System.gc();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Builds palette 0 images for every frame; zero-sized frames leave null entries. The arguments
   * are unused. With a cache slot set, each frame also enters the shared ring, so a ring shorter
   * than frameCount evicts earlier frames at once.
   */
  final void createImages(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if (this.frameCount == 0) {
      return;
    }
    int i = this.frameCount - 1;
    if (this.imageCache == null) {
      this.imageCache = new Image[this.paletteCount][];
    }
    if (this.imageCache[0] == null) {
      this.imageCache[0] = new Image[this.frameCount];
    }
    int j = this.currentPalette;
    this.currentPalette = 0;
    System.gc();

    for (int k = 0; k <= i; k++) {
      if (((this.frameWidths[k] & 0xFF) > 0) && ((this.frameHeights[k] & 0xFF) > 0))
      {
        this.imageCache[0][k] = Image.createImage(buildFramePng(0, k), 0, pngLength);
      }
      if (this.cacheSlot != -1) {
        cacheImage(k, 0);
      }
    }
    System.gc();

    this.currentPalette = j;

    System.gc();
  }

  /**
   * Assembles an indexed image in memory. It holds a signature, a header chunk, a chunk of palette
   * RGB, a chunk of palette alpha, the pixel rows as one uncompressed block, and an end chunk.
   * Returns null for a zero-sized frame.
   */
  private byte[] buildFramePng(int paramInt1, int paramInt2)
  {
    int i = this.frameWidths[paramInt2] & 0xFF;
    int j = this.frameHeights[paramInt2] & 0xFF;
    if ((i <= 0) || (j <= 0)) return null;

    // Each row is preceded by one filter byte, hence width + 1. Example: 16x16 gives 272. With
    // width and height at most 255, k is at most 65280 and fits the 16-bit block length.
    int k = (i + 1) * j;

    // This counts the 3 bytes after the chunk type in idatChunk, 4 bytes of length and complement,
    // the rows, and 4 trailing bytes.
    int i1 = k + 11;

    int i2 = this.paletteRgb[paramInt1].length;
    int i3 = i2 / 3;

    // Example: a 16x16 frame with 16 colours has i2 = 48, i3 = 16 and i1 = 283, so 45 + 48 + 12 +
    // 16 + 12 + 283 + 12 = 428. pngLength is static, and the caller reads it right after this
    // returns.
    pngLength = (45 + i2 + 12 + i3 + 12 + i1 + 12);

    byte[] arrayOfByte = new byte[pngLength];
    System.arraycopy(pngSignature, 0, arrayOfByte, 0, 8);
    System.arraycopy(ihdrChunk, 0, arrayOfByte, 8, 21);
    // Only the low bytes of the width and height fields are written, since frame sizes fit in one
    // byte.
    arrayOfByte[19] = ((byte)i);

    arrayOfByte[23] = ((byte)j);
    pngPos = 29;
    // This fills the header chunk's CRC slot with the stored per-frame value without recomputing
    // it, so the value must match this width and height.
    writeInt(arrayOfByte, this.frameOffsetX[paramInt2]);
    writeInt(arrayOfByte, i2);
    int i4 = pngPos;
    int i5 = 1347179589;
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 24));
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 16));
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 8));
    arrayOfByte[(pngPos++)] = ((byte)i5);
    System.arraycopy(this.paletteRgb[paramInt1], 0, arrayOfByte, pngPos, i2);
    pngPos += i2;
    // The palette chunks get a fresh CRC over type and data, so edited palettes still produce
    // valid images.
    this.paletteCrcs[paramInt1] = computeCrc(arrayOfByte, i4, pngPos - i4, 0);
    writeInt(arrayOfByte, this.paletteCrcs[paramInt1]);
    writeInt(arrayOfByte, i3);
    i4 = pngPos;
    i5 = 1951551059;
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 24));
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 16));
    arrayOfByte[(pngPos++)] = ((byte)(i5 >> 8));
    arrayOfByte[(pngPos++)] = ((byte)i5);
    System.arraycopy(this.paletteAlpha[paramInt1], 0, arrayOfByte, pngPos, i3);
    pngPos += i3;

    this.alphaCrcs[paramInt1] = computeCrc(arrayOfByte, i4, pngPos - i4, 0);
    writeInt(arrayOfByte, this.alphaCrcs[paramInt1]);
    writeInt(arrayOfByte, i1);
    System.arraycopy(idatChunk, 0, arrayOfByte, pngPos, 7);
    pngPos += 7;
    // The block length is written little-endian, followed by its one's complement.
    arrayOfByte[(pngPos++)] = ((byte)k);
    arrayOfByte[(pngPos++)] = ((byte)(k >> 8 & 0xFF));
    arrayOfByte[(pngPos++)] = ((byte)(~k));
    arrayOfByte[(pngPos++)] = ((byte)(~k >> 8 & 0xFF));

    byte[] arrayOfByte1 = unpack(paramInt2);
    for (int i6 = 0; i6 < j; i6++) {
      arrayOfByte[pngPos] = 0;
      pngPos += 1;
      System.arraycopy(arrayOfByte1, i6 * i, arrayOfByte, pngPos, i);
      pngPos += i;
    }
    // frameOffsetY fills the 4 bytes that close the pixel data, and frameExtra fills that chunk's
    // CRC. Both are stored values, so they must match these exact rows.
    writeInt(arrayOfByte, this.frameOffsetY[paramInt2]);
    writeInt(arrayOfByte, this.frameExtra[paramInt2]);
    System.arraycopy(iendChunk, 0, arrayOfByte, pngPos, 12);
    pngPos += 12;
    return arrayOfByte;
  }

  // decodes the packed pixel indices of a frame into the shared pixel buffer
  private byte[] unpack(int paramInt)
  {
    // Pixels run continuously across rows with no per-row padding. Returns null after release().
    if ((this.packedPixels == null) || (this.packedOffsets == null)) return null;

    int i = this.frameWidths[paramInt] & 0xFF;
    int j = this.frameHeights[paramInt] & 0xFF;
    byte[] arrayOfByte = pixelBuffer;
    byte[] packed = this.packedPixels;
    int k = this.packedOffsets[paramInt] & 0xFFFF;
    int m = 0;
    int n = i * j;
    // In each byte, the low indexShift bits are the index and the high bits are the run length
    // minus one. For example, 0x35 with shift 4 writes index 5 four times.
    if (this.packingType == 25840) {
      while (m < n) {
        int i1 = packed[(k++)] & 0xFF;
        int i2 = i1 & this.indexMask;
        int i3 = i1 >> this.indexShift;
        while (i3-- >= 0)
          arrayOfByte[(m++)] = ((byte)i2);
      }
    }
    else if (this.packingType == 10225) {
      while (m < n) {
        int i1 = packed[(k++)] & 0xFF;
        if (i1 > 127) {
          int i2 = packed[(k++)] & 0xFF;
          i1 -= 128;
          while (i1-- > 0)
            arrayOfByte[(m++)] = ((byte)i2);
        }
        else {
          arrayOfByte[(m++)] = ((byte)i1);
        }
      }
    }
    else if (this.packingType == 5632) {
      while (m < n) {
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 4 & 0xF));
        arrayOfByte[(m++)] = ((byte)(packed[k] & 0xF));
        k++;
      }
    }
    else if (this.packingType == 1024) {
      while (m < n) {
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 6 & 0x3));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 4 & 0x3));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 2 & 0x3));
        arrayOfByte[(m++)] = ((byte)(packed[k] & 0x3));
        k++;
      }
    }
    else if (this.packingType == 512) {
      while (m < n) {
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 7 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 6 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 5 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 4 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 3 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 2 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] >> 1 & 0x1));
        arrayOfByte[(m++)] = ((byte)(packed[k] & 0x1));
        k++;
      }
    }
    else if (this.packingType == 22018) {
      while (m < n) {
        arrayOfByte[(m++)] = packed[(k++)];
      }
    }
    else if (this.packingType == 22258) {
      while (m < n) {
        int i1 = packed[(k++)] & 0xFF;
        if (i1 > 127) {
          i1 -= 128;
          while (i1-- > 0)
            arrayOfByte[(m++)] = packed[(k++)];
        }
        else {
          int i2 = packed[(k++)] & 0xFF;
          while (i1-- > 0)
            arrayOfByte[(m++)] = ((byte)i2);
        }
      }
    }
    return arrayOfByte;
  }

  /**
   * frameRecords entries are 5 bytes: sprite, delay, x, y and flags. animRecordStarts holds each
   * animation's first entry.
   */
  final int getFrameDelay(int paramInt1, int paramInt2) {
    return this.frameRecords[((this.animRecordStarts[paramInt1] + paramInt2) * 5 + 1)] & 0xFF;
  }

  /**
   * An out-of-range animation prints its index and gives 0.
   */
  final int getAnimFrameCount(int paramInt)
  {
    int i = 0;
    try {
      i = this.animFrameTotals[paramInt] & 0xFF;
    } catch (Exception localException) {
      System.out.println(new StringBuffer().append("anim = ").append(paramInt).toString());
    }
    return i;
  }

  /**
   * A glyph's advance is the x offset byte of its sprite's first frameData entry. paramInt2 is
   * ignored.
   */
  private int getFrameOffset(int paramInt1, int paramInt2) {
    return this.frameData[(this.animStarts[paramInt1] << 2) + 1];
  }

  final void drawFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // The sprite lands at paramInt3 - paramInt6 + x, and likewise for y. The record's low 4 flag
    // bits are XORed into the flip flags.
    int i = (this.animRecordStarts[paramInt1] + paramInt2) * 5;
    int j = this.frameRecords[i] & 0xFF;
    int k = paramInt6 - this.frameRecords[(i + 2)];
    int m = paramInt7 - this.frameRecords[(i + 3)];
    drawSprite(paramGraphics, j, paramInt3 - k, paramInt4 - m, paramInt5 ^ this.frameRecords[(i + 4)] & 0xF, k, m);
  }

  /**
   * Draws every frameData entry of sprite paramInt1 at its offset. An entry with flag 0x10 names
   * another sprite and is drawn recursively, with flip flags combined by XOR; any other entry
   * names a frame.
   */
  final void drawSprite(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    int i = this.animFrameCounts[paramInt1] & 0xFF;

    for (int j = 0; j < i; j++) {
      int k = (this.animStarts[paramInt1] + j << 2);
      int m = this.frameData[(k + 3)] & 0xFF;
      int n = this.frameData[k] & 0xFF;
      int i1 = paramInt2 + this.frameData[(k + 1)];
      int i2 = paramInt3 + this.frameData[(k + 2)];

      if ((m & 0x10) != 0) {
        drawSprite(paramGraphics, n, i1, i2, paramInt4 ^ m & 0xF, paramInt5, paramInt6);
      }
      else
      {
        int i3 = paramInt4 ^ m & 0xF;
        int i4 = this.frameWidths[n] & 0xFF;
        int i5 = this.frameHeights[n] & 0xFF;
        if ((i4 <= 0) || (i5 <= 0)) continue;
        Image image = null;
        if ((this.imageCache != null) && (this.currentPalette < this.imageCache.length) && (this.imageCache[this.currentPalette] != null))
        {
          image = this.imageCache[this.currentPalette][n];
        }
        // Without a cache slot, the image is rebuilt from the pixels on every draw and is not
        // kept.
        if (image == null) {
          image = Image.createImage(buildFramePng(this.currentPalette, n), 0, pngLength);

          if (this.cacheSlot != -1) {
            if (this.imageCache == null) {
              this.imageCache = new Image[this.paletteCount][];
            }
            if (this.imageCache[this.currentPalette] == null) {
              this.imageCache[this.currentPalette] = new Image[this.frameCount];
            }
            imageCount += 1;
            this.imageCache[this.currentPalette][n] = image;
            cacheImage(n, this.currentPalette);
          }
        }
        if (image != null) {
          int i6 = image.getWidth();
          int i7 = image.getHeight();
          // Bit 1 mirrors horizontally and bit 2 vertically, using the MIDP Sprite transforms
          // mirror, mirror-rotate-180 and rotate-180 for both. Anchor 0 is taken as top-left.
          if ((i3 & 0x1) != 0)
          {
            if ((i3 & 0x2) != 0)
              paramGraphics.drawRegion(image, 0, 0, i6, i7, 3, i1, i2, 0);
            else
              paramGraphics.drawRegion(image, 0, 0, i6, i7, 2, i1, i2, 0);
          }
          else if ((i3 & 0x2) != 0)
            paramGraphics.drawRegion(image, 0, 0, i6, i7, 1, i1, i2, 0);
          else
            paramGraphics.drawRegion(image, 0, 0, i6, i7, 0, i1, i2, 0);
        }
      }
    }
  }

  public final void setPalette(int paramInt)
  {
    this.currentPalette = paramInt;
  }

  final int getLineGap()
  {
    return this.lineGap;
  }

  final void setLineGap()
  {
    this.lineGap = 1;
  }

  /**
   * Returns the widest line in pixels and sets textHeight to 8 per line plus lineGap between
   * lines. A glyph advances by 2 plus its width; a space advances by 2.
   */
  final int measureText(String paramString)
  {
    maxLineWidth = 0;
    textHeight = 8;
    int i = 0;

    int j = textStart >= 0 ? textStart : 0;
    int k = textEnd >= 0 ? textEnd : paramString.length();

    for (int m = j; m < k; m++) {
      int n = paramString.charAt(m);
      // Characters 33-254 map through charTable, and 1040-1103 map through charTable entries
      // 192-255. Everything else goes through remapChar and falls back to charTable[0]. Code 255
      // is used directly as a sprite index.
      if (n > 32) {
        if (n < 255)
          n = this.charTable[n] & 0xFF;
        else if (n > 255)
        {
          if ((n >= 1040) && (n <= 1103)) {
            n = this.charTable[(n - 848)] & 0xFF;
          }
          n = remapChar(n);
          if (n > 255)
            n = this.charTable[0] & 0xFF;
        }
      }
      else
      {
        if (n == 32) {
          i += 2;
          continue;
        }if (n == 10) {
          if (i > maxLineWidth) maxLineWidth = i;
          i = 0;
          textHeight += this.lineGap + 8;
          continue;
        }if (n == 1) {
          m++; continue;
        }if (n == 2) {
          m++;
          n = paramString.charAt(m);
        }
        else {
          continue;
        }
      }
      i += 2 + getFrameOffset(n, 0);
    }
    if (i > maxLineWidth) maxLineWidth = i;
    return maxLineWidth;
  }

  /**
   * Maps the listed code points to fixed sprite indices and returns any other value unchanged.
   */
  private static int remapChar(int paramInt) {
    switch (paramInt) {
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
    return paramInt;
  }

  /**
   * Anchor bits follow Graphics: 8 right, 1 horizontal centre, 32 bottom, 2 vertical centre. Text
   * is drawn 3 pixels above y.
   */
  final void drawText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    int k = paramInt1;

    paramInt2 -= 3;
    if ((paramInt3 & 0x2B) != 0) {
      measureText(paramString);
      if ((paramInt3 & 0x8) != 0)
        k -= maxLineWidth;
      else if ((paramInt3 & 0x1) != 0)
        k -= maxLineWidth >> 1;
      if ((paramInt3 & 0x20) != 0)
        paramInt2 -= textHeight;
      else if ((paramInt3 & 0x2) != 0)
        paramInt2 -= textHeight >> 1;
    }
    int i = k;
    int j = paramInt2;
    int i1 = this.currentPalette;

    int i2 = textStart >= 0 ? textStart : 0;
    int i3 = textEnd >= 0 ? textEnd : paramString.length();

    for (int m = i2; m < i3; m++) {
      int n = paramString.charAt(m);
      if (n > 32) {
        if (n < 255)
          n = this.charTable[n] & 0xFF;
        else if (n > 255)
        {
          if ((n >= 1040) && (n <= 1103)) {
            n = this.charTable[(n - 848)] & 0xFF;
          }
          n = remapChar(n);
          if (n > 255)
            n = this.charTable[0] & 0xFF;
        }
      }
      else
      {
        if (n == 32) {
          i += 2;
          continue;
        }
        if (n == 10) {
          i = k;
          j += this.lineGap + 8;
          continue;
        }
        if (n == 1) {
          m++;
          // The character's value itself is the palette number.
          this.currentPalette = paramString.charAt(m); continue;
        }
        if (n == 2) {
          m++;
          n = paramString.charAt(m);
        }
        else {
          continue;
        }
      }
      drawSprite(paramGraphics, n, i, j, 0, 0, 0);
      i += 2 + getFrameOffset(n, 0);
    }
    this.currentPalette = i1;
  }

  final int drawTextWrapped(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    return wrapText(paramGraphics, paramString, paramInt1, paramInt2, 128, paramInt3);
  }

  /**
   * Wraps to paramInt3 - 2 pixels and draws the lines. With null Graphics it only counts lines and
   * sets textHeight. Returns the line count, or -1 for empty input or a non-positive width. The
   * break table has 100 slots, including the final end entry.
   */
  final int wrapText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if ((paramString == null) || (paramString.length() == 0) || (paramInt3 <= 0)) return -1;

    paramInt3 -= 2;

    int i = 0;

    int k = paramString.length();
    int[] arrayOfInt = new int[100];

    int i1 = 0;
    int i3 = 0;

    for (int i2 = 0; i2 < k; i2++) {
      // Each measured word starts at the previous space, so its width includes that space's 2
      // pixels.
      if ((paramString.charAt(i2) == ' ') || (i2 == k - 1)) {
        textStart = i1;
        if (i2 == k - 1) textEnd = (i2 + 1); else textEnd = i2;
        measureText(paramString);
        i3 += maxLineWidth;
        if (i3 > paramInt3) { arrayOfInt[(i++)] = i1; i3 = maxLineWidth; }
        i1 = i2;
      }
      if (paramString.charAt(i2) == '\n') {
        textStart = i1; textEnd = (i2 + 1);
        measureText(paramString);
        // A newline always ends the line, adding an extra break first if the last word did not
        // fit.
        if (i3 + maxLineWidth > paramInt3) arrayOfInt[(i++)] = i1;
        arrayOfInt[(i++)] = i2;
        i1 = i2;
        i3 = 0;
      }
    }
    arrayOfInt[(i++)] = k;
    textStart = textEnd = -1;
    int j = 8 + this.lineGap;
    textHeight = j * i;
    if (paramGraphics == null) return i;
    if ((paramInt4 & 0x20) != 0)
      paramInt2 -= textHeight;
    else if ((paramInt4 & 0x2) != 0)
      paramInt2 -= textHeight >> 1;
    for (int i2 = 0; i2 < i; i2++) {
      // A line starts one past its stored break, skipping the space or newline there.
      textStart = (i2 > 0 ? arrayOfInt[(i2 - 1)] + 1 : 0);
      textEnd = arrayOfInt[i2];
      // Vertical anchoring was already applied to the whole block, so only the horizontal bits in
      // 0xD are passed on. Each line is drawn 2 pixels lower.
      drawText(paramGraphics, paramString, paramInt1, paramInt2 + j * i2 + 2, paramInt4 & 0xD);
    }
    textStart = textEnd = -1;
    return i;
  }

  private static void writeInt(byte[] paramArrayOfByte, int paramInt) {
    paramArrayOfByte[(pngPos++)] = ((byte)(paramInt >>> 24));
    paramArrayOfByte[(pngPos++)] = ((byte)(paramInt >> 16));
    paramArrayOfByte[(pngPos++)] = ((byte)(paramInt >> 8));
    paramArrayOfByte[(pngPos++)] = ((byte)paramInt);
  }

  /**
   * Reallocates only when the buffer is missing or a different size. The argument is ignored.
   */
  public static void resetPixelBuffer(int paramInt) {
    if ((pixelBuffer == null) || (pixelBuffer.length != 4096)) {
      pixelBuffer = null;
      pixelBuffer = new byte[4096];
      MainCanvas.gcAndPause();
    }
  }

  public final int getTextWidth(String paramString) {
    measureText(paramString);
    return maxLineWidth;
  }

  /**
   * Sums the delays of animation paramInt1 from frame paramInt2 to its end; a frame past the end
   * gives -1.
   */
  public final int getAnimDuration(int paramInt1, int paramInt2){

    int i = getAnimFrameCount(paramInt1);

    if (paramInt2 >= i) {
      return -1;
    }

    int j = paramInt2;
    int k = 0;

    for (int l = j; l < i; l++)
      k += getFrameDelay(paramInt1, l);
    return k;
  }

  /**
   * imageCache and the layout tables are kept. Afterwards only already cached frames can be drawn,
   * because building an image needs the palettes.
   */
  public final void release()
  {
    this.paletteRgb = null;
    this.paletteAlpha = null;
    this.packedPixels = null;
    this.packedOffsets = null;
    this.paletteCrcs = null;
    this.frameOffsetX = null;
    this.frameExtra = null;
    this.frameOffsetY = null;
    this.alphaCrcs = null;
  }

  /**
   * Packs each entry as blue, green, red, alpha from the high byte down, the layout
   * setPaletteColors reads.
   */
  public final int[] getPaletteArgb(int paramInt)
  {
    int[] arrayOfInt = new int[this.paletteAlpha[paramInt].length];
    for (int i = 0; i < arrayOfInt.length; i++) {
      arrayOfInt[i] = 0;
      arrayOfInt[i] |= this.paletteRgb[paramInt][(i * 3 + 2)] << 24 & 0xFF000000;
      arrayOfInt[i] |= this.paletteRgb[paramInt][(i * 3 + 1)] << 16 & 0xFF0000;
      arrayOfInt[i] |= this.paletteRgb[paramInt][(i * 3)] << 8 & 0xFF00;
      arrayOfInt[i] |= this.paletteAlpha[paramInt][i] & 0xFF;
    }
    return arrayOfInt;
  }

  /**
   * Forces four palettes. Added ones are black with palette 0's alpha. The CRC arrays are
   * recreated, and buildFramePng fills them.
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
      if ((this.imageCache != null) && (this.imageCache.length < 4)) {
        Image[][] arrayOfImage = new Image[4][];
        System.arraycopy(this.imageCache, 0, arrayOfImage, 0, this.imageCache.length);
        this.imageCache = arrayOfImage;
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
  public final void setPaletteColors(int[] paramArrayOfInt, int paramInt)
  {
    if (paramInt == -1)
      paramInt = this.currentPalette;
    int i = MainCanvas.minInt(this.paletteRgb[paramInt].length / 3, paramArrayOfInt.length);
    for (int j = 0; j < i; j++) {
      if (-1 == paramArrayOfInt[j]) {
        continue;
      }
      this.paletteRgb[paramInt][(j * 3 + 2)] = ((byte)(paramArrayOfInt[j] >>> 24));
      this.paletteRgb[paramInt][(j * 3 + 1)] = ((byte)(paramArrayOfInt[j] >> 16));
      this.paletteRgb[paramInt][(j * 3)] = ((byte)(paramArrayOfInt[j] >> 8));
    }
    // Drops this palette's cached images and this model's ring entries while keeping its slot, so
    // later draws cache again.
    if ((this.imageCache != null) && (this.imageCache[paramInt] != null)) {
      for (int j = 0; j < this.frameCount; j++) {
        this.imageCache[paramInt][j] = null;
      }
    }
    if (this.cacheSlot != -1) {
      int k = this.cacheSlot;
      releaseCache(false);
      this.cacheSlot = k;
    }
  }

  /**
   * paramArrayOfInt[i] is the number of images slot i can hold.
   */
  public static void initCache(int[] paramArrayOfInt) {
    cacheOwners = new ItemModel[paramArrayOfInt.length][];
    cacheKeys = new int[paramArrayOfInt.length][][];
    cacheNext = new int[paramArrayOfInt.length];
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      cacheOwners[i] = new ItemModel[paramArrayOfInt[i]];
      cacheKeys[i] = new int[paramArrayOfInt[i]][];
      for (int j = 0; j < paramArrayOfInt[i]; j++)
        cacheKeys[i][j] = new int[2];
    }
  }

  public static void clearCache(int paramInt) {
    for (int i = 0; i < cacheOwners[paramInt].length; i++)
      if (cacheOwners[paramInt][i] != null) {
        cacheOwners[paramInt][i].imageCache[cacheKeys[paramInt][i][0]][cacheKeys[paramInt][i][1]] = null;

        cacheOwners[paramInt][i] = null;
      }
  }

  /**
   * Stores (palette paramInt2, frame paramInt1) at the next ring position. It first clears the
   * image of the entry already there, even if another model owns it. Errors, such as an
   * uninitialised ring, are ignored.
   */
  private void cacheImage(int paramInt1, int paramInt2)
  {
    try {
      int i = cacheNext[this.cacheSlot];
      if (cacheOwners[this.cacheSlot][i] != null)
        cacheOwners[this.cacheSlot][i].imageCache[cacheKeys[this.cacheSlot][i][0]][cacheKeys[this.cacheSlot][i][1]] = null;

      cacheOwners[this.cacheSlot][i] = this;
      cacheKeys[this.cacheSlot][i][0] = paramInt2;
      cacheKeys[this.cacheSlot][i][1] = paramInt1;
      cacheNext[this.cacheSlot] = ((cacheNext[this.cacheSlot] + 1) % cacheOwners[this.cacheSlot].length);
    }
    catch (Exception localException) {
    }
  }

  public final void setCacheSlot(int paramInt) {
    this.cacheSlot = paramInt;
  }

  /**
   * Frees this model's ring entries but leaves cacheNext unchanged. With true, it also drops all
   * of this model's cached images.
   */
  public final void releaseCache(boolean paramBoolean)
  {
    int i;
    if ((this.cacheSlot != -1) && (cacheOwners != null) && (cacheOwners[this.cacheSlot] != null)) {
      for (i = 0; i < cacheOwners[this.cacheSlot].length; i++) {
        if (cacheOwners[this.cacheSlot][i] == this) {
          cacheOwners[this.cacheSlot][i] = null;
        }
      }
    }
    this.cacheSlot = -1;
    if (paramBoolean)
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

  /**
   * The standard reflected CRC-32 table for polynomial 0xEDB88320, as used for PNG chunk
   * checksums.
   */
  private static void buildCrcTable()
  {
    crcTable = new int[256];
    for (int i = 0; i < 256; i++) {
      int k = i;
      for (int j = 8; j > 0; j--) {
        if ((k & 0x1) == 1)
          k = k >>> 1 ^ 0xEDB88320;
        else
          k >>>= 1;
      }
      crcTable[i] = k;
    }
  }

  /**
   * Starts from -1 and inverts the result; paramInt3 is unused. Only the low 8 bits of each signed
   * byte count, because of the & 0xFF.
   */
  private static int computeCrc(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3)
  {
    int i = -1;
    while (paramInt2-- != 0) {
      i = crcTable[((i ^ paramArrayOfByte[(paramInt1++)]) & 0xFF)] ^ i >>> 8;
    }
    return i ^ 0xFFFFFFFF;
  }
}

/*
 * Builds a sprite sheet as bytes on one shared stream, using u8, u16 and u32 with low byte first,
 * and hands it to ItemModel through load. build writes the header, frame sizes, sprite parts,
 * sprites, records, anims and palettes, then each frame's pixel bytes. It ends with three
 * checksums for each frame, computed over blocks made from the frame's size and pixels.
 */
import java.io.ByteArrayOutputStream;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

// Writes small sprite sheets in the format that ItemModel.load reads.
final class Sheet
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	/**
	 * ByteArrayOutputStream.write keeps only the low 8 bits, so u16 and u32 can pass shifted
	 * values unmasked.
	 */
	private void u8(int... values)
	{
		for (int value : values)
		{
			out.write(value);
		}
	}
	
	private void u16(int value)
	{
		u8(value, value >> 8);
	}
	
	/**
	 * Little-endian: 0x12345678 is written as 78 56 34 12.
	 */
	private void u32(int value)
	{
		u16(value);
		u16(value >> 16);
	}
	
	private static int crc(byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}
	
	/**
	 * frames holds {width, height, pixel indices...} for each frame; spriteParts 4 values an entry,
	 * sprites and anims {count, first} pairs, records 5 values a record, palettes the palette bytes
	 * in paletteFormat. packed holds each frame's bytes in packing; null writes the indices as they
	 * are (packing 22018).
	 */
	static byte[] build(int[][] frames, int[] spriteParts, int[] sprites, int[] records, int[] anims,
			int paletteFormat, int paletteCount, int paletteSize, int[] palettes, int packing, int[][] packed)
	{
		Sheet sheet = new Sheet();
		sheet.u8(0, 0);
		sheet.u32(0);
		sheet.u16(frames.length);
		for (int[] frame : frames)
		{
			sheet.u8(frame[0], frame[1]);
		}
		sheet.u16(spriteParts.length / 4);
		sheet.u8(spriteParts);
		sheet.u16(sprites.length / 2);
		for (int i = 0; i < sprites.length; i += 2)
		{
			sheet.u8(sprites[i], 0);
			sheet.u16(sprites[i + 1]);
		}
		// Zero bytes, four for each {count, first} pair.
		sheet.u8(new int[sprites.length * 2]);
		sheet.u16(records.length / 5);
		sheet.u8(records);
		sheet.u16(anims.length / 2);
		for (int i = 0; i < anims.length; i += 2)
		{
			sheet.u8(anims[i]);
			sheet.u16(anims[i + 1]);
		}
		sheet.u16(paletteFormat);
		sheet.u8(paletteCount, paletteSize);
		sheet.u8(palettes);
		sheet.u16((packed == null) ? 22018 : packing);
		for (int f = 0; f < frames.length; f++)
		{
			int[] data = (packed == null) ? java.util.Arrays.copyOfRange(frames[f], 2, frames[f].length) : packed[f];
			sheet.u16(data.length);
			sheet.u8(data);
		}
		// Eight zero bytes for each palette.
		sheet.u8(new int[paletteCount * 8]);
		
		// Layout: all header CRCs, then all Adler sums, then all block CRCs, each group in frame
		// order.
		int[] checks = new int[frames.length * 3];
		for (int f = 0; f < frames.length; f++)
		{
			int w = frames[f][0];
			int h = frames[f][1];
			checks[f] = crc(new byte[] {73, 72, 68, 82, 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 3, 0, 0, 0});
			
			// Each row has a leading zero byte plus w pixels, so w=3, h=2 gives k=8.
			int k = (w + 1) * h;
			byte[] idat = new byte[4 + 7 + k + 4];
			System.arraycopy(new byte[] {73, 68, 65, 84, 120, -100, 1, (byte) k, (byte) (k >> 8), (byte) ~k, (byte) (~k >> 8)}, 0, idat, 0, 11);
			for (int p = 0; p < w * h; p++)
			{
				// Pixel p goes after its row's leading byte: with w=3, p=4 lands at 11+4+1+1=17.
				idat[11 + (p / w) * (w + 1) + 1 + p % w] = (byte) frames[f][2 + p];
			}
			Adler32 adler = new Adler32();
			adler.update(idat, 11, k);
			int sum = (int) adler.getValue();
			for (int i = 0; i < 4; i++)
			{
				// The Adler sum is stored high byte first, unlike u32.
				idat[11 + k + i] = (byte) (sum >> (24 - 8 * i));
			}
			checks[frames.length + f] = sum;
			checks[2 * frames.length + f] = crc(idat);
		}
		for (int check : checks)
		{
			sheet.u32(check);
		}
		return sheet.out.toByteArray();
	}
	
	static ItemModel load(byte[] data)
	{
		ItemModel model = new ItemModel();
		model.load(data, 0);
		return model;
	}
}

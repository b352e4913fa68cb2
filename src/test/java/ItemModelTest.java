import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ItemModelTest
{
	private static final int WHITE = 0xffffff;
	
	// A 4x2 frame of two colours, its sprite, its record and its animation.
	private static final int[] PATTERN = {4, 2, 0, 1, 1, 0, 1, 0, 0, 1};
	private static final int[] ONE_SPRITE = {1, 0};
	private static final int[] ENTRY = {0, 0, 0, 0};
	private static final int[] RECORD = {0, 1, 0, 0, 0};
	
	@Before
	public void pause() throws Exception
	{
		Midlet.paused();
	}
	
	@After
	public void resume()
	{
		Midlet.resume();
	}
	
	static int pixel(Image image, int x, int y)
	{
		return BodyTest.pixel(image, x, y);
	}
	
	private static Image blank()
	{
		return blank(WHITE);
	}
	
	private static Image blank(int colour)
	{
		Image image = Image.createImage(40, 40);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 40, 40);
		return image;
	}
	
	private static Object field(ItemModel model, String name) throws Exception
	{
		Field field = ItemModel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(model);
	}
	
	// A fresh copy of the game's sheet and char table.
	static ItemModel gameSheet() throws Exception
	{
		DataInputStream in = new DataInputStream(MainCanvas.class.getResourceAsStream("/sprites.bin"));
		byte[] data = new byte[in.available()];
		in.readFully(data);
		ItemModel model = Sheet.load(data);
		model.createImages(0, 0, 0, 0);
		model.charTable = Midlet.canvas().spriteSheet.charTable;
		return model;
	}
	
	// Frames of one pixel each, with colour index 1, 2 and 3 in 18-colour palettes of three bytes.
	private static ItemModel pixels(int paletteCount, int[] palettes)
	{
		return Sheet.load(Sheet.build(new int[][] {{1, 1, 1}, {1, 1, 2}, {1, 1, 3}},
				new int[] {0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0}, new int[] {1, 0, 1, 1, 1, 2},
				RECORD, ONE_SPRITE, -30712, paletteCount, 18, palettes, 0, null));
	}
	
	private static int[] palettes(int count)
	{
		int[] palettes = new int[count * 54];
		for (int p = 0; p < count; p++)
		{
			for (int i = 0; i < 18; i++)
			{
				palettes[p * 54 + i * 3 + 2] = 10 * i + p;
			}
		}
		return palettes;
	}
	
	@Test
	public void theGameSheetDrawsItsFrames() throws Exception
	{
		ItemModel sheet = Midlet.canvas().spriteSheet;
		Image image = blank();
		sheet.drawFrame(image.getGraphics(), 3, 0, 20, 20, 0, 0, 0);
		assertEquals(0xf0e628, pixel(image, 18, 18));
		assertEquals(0xf0e628, pixel(image, 21, 21));
		assertEquals(WHITE, pixel(image, 22, 22));
	}
	
	@Test
	public void loadsEveryPaletteFormatAndPixelPacking()
	{
		int[] formats = {21781, 25861, 17476, 12803, -30584, -30712};
		int[][] palettes = {{0, 0, 0, 0xfc}, {0x1f, 0xf8, 0, 0xf8}, {0, 0x0f, 0, 0xff}, {192, 0xe0},
				{0, 0, 0, 0, 0, 0, 255, 255}, {255, 0, 0, 0, 0, 255}};
		int[] reds = {0xf80000, 0xf80000, 0xff0000, 0xe00000, 0xff0000, 0xff0000};
		for (int f = 0; f < formats.length; f++)
		{
			Image image = blank();
			Sheet.load(Sheet.build(new int[][] {PATTERN}, ENTRY, ONE_SPRITE, RECORD, ONE_SPRITE,
					formats[f], 1, 2, palettes[f], 0, null)).drawFrame(image.getGraphics(), 0, 0, 2, 2, 0, 0, 0);
			assertEquals(reds[f], pixel(image, 3, 2));
			assertEquals(reds[f], pixel(image, 5, 3));
			assertEquals((f == 5) ? 0x0000ff : WHITE, pixel(image, 2, 2));
		}
		
		int[] packings = {25840, 10225, 5632, 1024, 512, 22018, 22258};
		int[][] packed = {{0, 3, 0, 1, 2, 1}, {0, 130, 1, 0, 1, 130, 0, 1}, {0x01, 0x10, 0x10, 0x01},
				{0x14, 0x41}, {0x69}, {0, 1, 1, 0, 1, 0, 0, 1}, {129, 0, 2, 1, 130, 0, 1, 2, 0, 129, 1}};
		for (int p = 0; p < packings.length; p++)
		{
			Image image = blank();
			Sheet.load(Sheet.build(new int[][] {PATTERN}, ENTRY, ONE_SPRITE, RECORD, ONE_SPRITE,
					-30584, 1, 2, palettes[4], packings[p], new int[][] {packed[p]})).drawFrame(image.getGraphics(), 0, 0, 2, 2, 0, 0, 0);
			for (int i = 0; i < 8; i++)
			{
				assertEquals("packing " + packings[p] + " pixel " + i, (PATTERN[2 + i] == 1) ? 0xff0000 : WHITE, pixel(image, 2 + i % 4, 2 + i / 4));
			}
		}
		
		// A sheet 6 bytes into a buffer loads from there.
		byte[] data = Sheet.build(new int[][] {PATTERN}, ENTRY, ONE_SPRITE, RECORD, ONE_SPRITE, -30584, 1, 2, palettes[4], 0, null);
		byte[] buffer = new byte[6 + data.length];
		System.arraycopy(data, 0, buffer, 6, data.length);
		ItemModel model = new ItemModel();
		model.load(buffer, 6);
		Image image = blank();
		model.drawFrame(image.getGraphics(), 0, 0, 2, 2, 0, 0, 0);
		assertEquals(0xff0000, pixel(image, 3, 2));
	}
	
	@Test
	public void spritesNestAndFlip()
	{
		// Sprite 1 draws sprite 0 at (10, 10) with its flags; the frame's only red pixel is its top left.
		ItemModel model = Sheet.load(Sheet.build(new int[][] {{2, 2, 1, 0, 0, 0}},
				new int[] {0, 0, 0, 0, 0, 10, 10, 0x10}, new int[] {1, 0, 1, 1}, RECORD, ONE_SPRITE,
				-30584, 1, 2, new int[] {0, 0, 0, 0, 0, 0, 255, 255}, 0, null));
		int[][] corners = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
		for (int flags = 0; flags < 4; flags++)
		{
			Image image = blank();
			model.drawSprite(image.getGraphics(), 1, 5, 5, flags, 0, 0);
			assertEquals(0xff0000, pixel(image, 15 + corners[flags][0], 15 + corners[flags][1]));
			assertEquals(WHITE, pixel(image, 16 - corners[flags][0], 16 - corners[flags][1]));
		}
	}
	
	@Test
	public void releasedSheetStillDrawsItsCachedFrames() throws Exception
	{
		ItemModel model = gameSheet();
		model.release();
		ItemModel.resetPixelBuffer(0);
		Image image = blank();
		model.drawFrame(image.getGraphics(), 0, 0, 20, 20, 0, 0, 0);
		assertEquals(0x2828dc, pixel(image, 20, 20));
		assertNull(field(model, "paletteRgb"));
	}
	
	@Test
	public void cacheRingEvictsTheOldestAndReleases() throws Exception
	{
		ItemModel model = pixels(1, palettes(1));
		Graphics g = blank().getGraphics();
		ItemModel.initCache(new int[] {2});
		model.setCacheSlot(0);
		for (int frame = 0; frame < 3; frame++)
		{
			model.drawSprite(g, frame, 0, 0, 0, 0, 0);
		}
		Image[] cached = ((Image[][]) field(model, "imageCache"))[0];
		assertNull(cached[0]);
		assertNotNull(cached[1]);
		assertNotNull(cached[2]);
		
		ItemModel.clearCache(0);
		assertNull(cached[1]);
		assertNull(cached[2]);
		
		model.drawSprite(g, 0, 0, 0, 0, 0, 0);
		model.releaseCache(false);
		model.drawSprite(g, 1, 0, 0, 0, 0, 0);
		assertNotNull(cached[0]);
		assertNull(cached[1]);
		
		model.setCacheSlot(0);
		model.releaseCache(true);
		assertNull(cached[0]);
		
		// createImages puts every frame into a ring too short to keep them all.
		model.setCacheSlot(0);
		model.createImages(0, 0, 0, 0);
		assertNull(cached[0]);
		assertNotNull(cached[2]);
	}
	
	@Test
	public void palettesSwitchEditAndResize() throws Exception
	{
		ItemModel model = pixels(2, palettes(2));
		model.createImages(0, 0, 0, 0);
		Image image = blank();
		model.setPalette(1);
		model.drawSprite(image.getGraphics(), 0, 0, 0, 0, 0, 0);
		assertEquals(0x0b0000, pixel(image, 0, 0));
		
		assertEquals(0x00000aff, model.getPaletteArgb(0)[1]);
		int[] colours = {-1, 0x0000ff00};
		model.setPaletteColors(colours, 0);
		model.setPalette(0);
		model.drawSprite(image.getGraphics(), 0, 0, 0, 0, 0, 0);
		assertEquals(0xff0000, pixel(image, 0, 0));
		assertEquals(0x000014ff, model.getPaletteArgb(0)[2]);
		
		// Palettes added after createImages take colours and draw, cached too.
		ItemModel.initCache(new int[] {4});
		model.setCacheSlot(0);
		model.resizePalettes(0);
		model.setPaletteColors(colours, 2);
		model.setPalette(2);
		model.drawSprite(image.getGraphics(), 0, 1, 0, 0, 0, 0);
		assertEquals(0xff0000, pixel(image, 1, 0));
		model.setPalette(3);
		model.drawSprite(image.getGraphics(), 1, 0, 0, 0, 0, 0);
		assertEquals(0, pixel(image, 0, 0));
		
		model = pixels(16, palettes(16));
		model.resizePalettes(0);
		byte[][] rgb = (byte[][]) field(model, "paletteRgb");
		assertNotNull(rgb[3]);
		assertNull(rgb[4]);
		assertNull(rgb[15]);
		
		// Colours past the 18th are set too.
		model = Sheet.load(Sheet.build(new int[][] {{1, 1, 19}}, ENTRY, ONE_SPRITE, RECORD, ONE_SPRITE,
				-30712, 1, 20, new int[60], 0, null));
		colours = new int[20];
		colours[19] = 0x0000ff00;
		model.setPaletteColors(colours, 0);
		model.drawSprite(image.getGraphics(), 0, 0, 0, 0, 0, 0);
		assertEquals(0xff0000, pixel(image, 0, 0));
	}
	
	@Test
	public void textIsMeasuredAndDrawnThroughTheCharTable() throws Exception
	{
		ItemModel model = gameSheet();
		assertEquals(20, model.measureText("10 2"));
		assertEquals(12, model.getTextWidth("1\n22"));
		assertEquals(16, ItemModel.textHeight);
		model.setLineGap();
		model.measureText("1\n22");
		assertEquals(17, ItemModel.textHeight);
		
		// The glyph of 9 is 3x10 pixels, 4 pixels right of the pen and 3 above y.
		int[][] anchors = {{0, 14, 17}, {8, 8, 17}, {1, 11, 17}, {32, 14, 9}, {2, 14, 13}};
		for (int[] anchor : anchors)
		{
			Image image = blank(0);
			model.drawText(image.getGraphics(), "9", 10, 20, anchor[0]);
			assertEquals(0, pixel(image, anchor[1] - 1, anchor[2]));
			assertEquals(WHITE, pixel(image, anchor[1], anchor[2]));
			assertEquals(0, pixel(image, anchor[1], anchor[2] - 1));
		}
	}
	
	@Test
	public void textEscapesPickPalettesAndGlyphs()
	{
		ItemModel model = pixels(2, palettes(2));
		model.charTable = new byte[256];
		model.charTable['A'] = 0;
		Image image = blank();
		model.drawText(image.getGraphics(), "A\u0001\u0001A\u0002\u0001", 10, 13, 0);
		assertEquals(0x0a0000, pixel(image, 10, 10));
		assertEquals(0x0b0000, pixel(image, 12, 10));
		assertEquals(0x150000, pixel(image, 14, 10));
		assertEquals(WHITE, pixel(image, 16, 10));
		assertEquals(6, model.measureText("A\u0001\u0001A\u0002\u0001"));
	}
	
	@Test
	public void wrappedTextCountsAndDrawsItsLines() throws Exception
	{
		ItemModel model = gameSheet();
		assertEquals(2, model.wrapText(null, "11 11 11", 0, 0, 30, 0));
		assertEquals(16, ItemModel.textHeight);
		assertEquals(12, model.getTextWidth("11"));
		assertEquals(2, model.wrapText(null, "11\n11", 0, 0, 100, 0));
		assertEquals(-1, model.wrapText(null, "", 0, 0, 30, 0));
		assertEquals(-1, model.wrapText(null, "11", 0, 0, 0, 0));
		
		Image image = blank(0);
		assertEquals(1, model.drawTextWrapped(image.getGraphics(), "1", 0, 20, 0));
		assertEquals(WHITE, pixel(image, 4, 27));
		assertEquals(0, pixel(image, 4, 35));
		assertEquals(2, model.wrapText(image.getGraphics(), "11 11 11", 0, 20, 30, 0));
		// Each line is 8 pixels below the one before; the glyph of 1 sits 8 pixels below the pen.
		assertEquals(WHITE, pixel(image, 4, 35));
	}
}

/*
 * Checks ItemCursor stepping through a small sheet from Sheet: which item index each advance
 * returns and draws, how the wrap argument ends or loops the animation, how setSizes and setGroup
 * change the sequence, and ItemModel's duration and frame-count lookups. The sheet is rebuilt
 * before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ItemCursorTest
{
	private ItemModel model;
	
	// Animation 0 holds three items with delays 2, 1 and 3; animation 1 one item with delay 4.
	@Before
	public void load() throws Exception
	{
		Midlet.canvas();
		model = Sheet.load(Sheet.build(new int[][] {{1, 1, 1}}, new int[] {0, 0, 0, 0}, new int[] {1, 0},
				new int[] {0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0}, new int[] {3, 0, 1, 3},
				-30712, 1, 2, new int[] {0, 0, 0, 0, 0, 255}, 0, null));
	}
	
	/**
	 * Advances with a null Graphics and collects the index each call returns.
	 */
	private static int[] advance(ItemCursor cursor, int times)
	{
		int[] indices = new int[times];
		for (int i = 0; i < times; i++)
		{
			indices[i] = cursor.advance(null, 0, 0, 0, 0, 0, false);
		}
		return indices;
	}
	
	@Test
	public void advanceDrawsAndHoldsEachItemForItsDelayThenWraps()
	{
		ItemCursor cursor = new ItemCursor(model, 0, 0);
		Image image = Image.createImage(8, 8);
		Graphics g = image.getGraphics();
		int[] indices = new int[6];
		for (int i = 0; i < 6; i++)
		{
			indices[i] = cursor.advance(g, 3, 4, 0, 0, 0);
		}
		// Item 2 is returned for three calls, its delay of 3, before the sequence wraps to 0.
		assertEquals("[0, 1, 2, 2, 2, 0]", java.util.Arrays.toString(indices));
		assertEquals(0xff0000, BodyTest.pixel(image, 3, 4));
		// The last two arguments offset the draw: at (6, 6) with 3 and 3 the pixel lands at (3,
		// 3).
		cursor.advance(g, 6, 6, 0, 3, 3);
		assertEquals(0xff0000, BodyTest.pixel(image, 3, 3));
		// Durations sum delays from a start item: 4 for animation 1, 1 + 3 from item 1 of
		// animation 0, and -1 for a start past its three items.
		assertEquals(4, model.getAnimDuration(1, 0));
		assertEquals(4, model.getAnimDuration(0, 1));
		assertEquals(-1, model.getAnimDuration(0, 3));
	}
	
	@Test
	public void negativeWrapEndsAndMinusTwoWrapsToTheLastItem()
	{
		ItemCursor cursor = new ItemCursor(model, 0, -1);
		// A wrap of -1 returns -1 after the last item and stays at the end until rewind, while -2
		// returns the last item, 2, there instead.
		assertEquals("[0, 1, 2, 2, 2, -1]", java.util.Arrays.toString(advance(cursor, 6)));
		assertTrue(cursor.isAtEnd());
		cursor.rewind(0);
		assertFalse(cursor.isAtEnd());
		assertEquals(0, advance(cursor, 1)[0]);
		
		cursor.reset(model, 0, -2);
		assertEquals(2, advance(cursor, 6)[5]);
	}
	
	@Test
	public void peekNextLooksAheadWithoutMoving()
	{
		ItemCursor cursor = new ItemCursor(model, 0, 0);
		advance(cursor, 1);
		// peekNext reports the next index twice without moving, and the next advance returns it.
		assertEquals(1, cursor.peekNext());
		assertEquals(1, cursor.peekNext());
		assertEquals(1, advance(cursor, 1)[0]);
	}
	
	@Test
	public void sizesOverrideAndSkipItems()
	{
		ItemCursor cursor = new ItemCursor(model, 0, 0);
		assertEquals(3, cursor.getOffset(1));
		// A size of 0 skips item 0, so the sequence starts at 1; getOffset(-1) matches the last
		// item's offset and an index past the items gives -1.
		cursor.setSizes(new int[] {0, 2});
		assertEquals("[1, 2, 2, 2, 0]", java.util.Arrays.toString(advance(cursor, 5)));
		assertEquals(5, cursor.getOffset(2));
		assertEquals(5, cursor.getOffset(-1));
		assertEquals(-1, cursor.getOffset(3));
	}
	
	@Test
	public void groupsSwitchAndUnknownAnimationsAreEmpty()
	{
		ItemCursor cursor = new ItemCursor(model, 0, 0);
		cursor.setGroup(1);
		// Group 1 is animation 1's single item, returned every call, with total offset 4, its
		// delay; an unknown animation has 0 frames.
		assertEquals("[0, 0, 0, 0]", java.util.Arrays.toString(advance(cursor, 4)));
		assertEquals(4, cursor.getOffset(-1));
		assertEquals(1, model.getAnimFrameCount(1));
		assertEquals(0, model.getAnimFrameCount(9));
	}
}

/*
 * Checks Sprite against a made-up sheet whose frames each hold one solid colour, so a pixel read
 * off a drawn screen tells which frame was drawn. The tests cover how many cells a sheet yields,
 * how frames step with or without loop and through a set sequence, how bad frame indices are
 * refused, where draw puts the frame after setPosition and move, and the isInside and isContains
 * hit tests.
 */
package GameAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

	/** A sheet of 3 x 2 frames of 4 x 4 pixels, frame i filled with colour COLOURS[i]. */
	private static final int[] COLOURS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };

	private static Bitmap sheet(int width, int height) {
		Bitmap sheet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				sheet.setPixel(x, y, COLOURS[(y / 4) * 3 + x / 4]);
		return sheet;
	}

	private static Sprite sprite() {
		return new Sprite(sheet(12, 8), 4, 4);
	}

	@Test
	public void playsItsFramesIntoTheLayerRectangle() {
		Sprite sprite = sprite();
		assertEquals(6, sprite.getCount());
		sprite.setSequence(new int[] { 1, 4, 5 });
		// One step from the start of {1, 4, 5} lands on sheet frame 4, and setPosition(10, 2) plus
		// move(3, 1) gives (13, 3), so the frame covers 13..17 by 3..7.
		sprite.nextFrame();
		sprite.setPosition(10, 2);
		sprite.move(3, 1);
		Bitmap screen = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		sprite.draw(new Canvas(screen), null);
		assertEquals(new RectF(13, 3, 17, 7), sprite.getLayerRect());
		assertEquals(COLOURS[4], screen.getPixel(13, 3));
		assertEquals(COLOURS[4], screen.getPixel(16, 6));
		assertEquals(0, screen.getPixel(12, 3));
		assertEquals(0, screen.getPixel(17, 7));
	}

	@Test
	public void leftoverStripCountsAsACell() {
		// 12 / 3 gives 4 columns, and 8 rows in 3-pixel cells give 2 whole cells plus a 2-pixel
		// strip, counted as a third row. A sheet 11 wide in 4-pixel cells has a 3-pixel strip,
		// counted as its third column.
		assertEquals(4 * 3, new Sprite(sheet(12, 8), 3, 3).getCount());
		assertEquals(3 * 2, new Sprite(sheet(11, 8), 4, 4).getCount());
	}

	@Test
	public void framesStopOrWrapAndRefuseOutOfRange() {
		Sprite sprite = sprite();
		sprite.setFrame(5);
		sprite.nextFrame();
		assertEquals(5, sprite.getCurrentFrame());
		sprite.setLoop(true);
		sprite.nextFrame();
		assertEquals(0, sprite.getCurrentFrame());
		sprite.setLoop(false);
		// Stepping back from frame 0 wraps to frame 5, even with loop off.
		sprite.beforeFrame();
		assertEquals(5, sprite.getCurrentFrame());
		sprite.beforeFrame();
		assertEquals(4, sprite.getCurrentFrame());

		for (int index : new int[] { -1, 6 })
			try {
				sprite.setFrame(index);
				throw new AssertionError("setFrame(" + index + ") was taken");
			} catch (IndexOutOfBoundsException refused) {
				assertEquals(4, sprite.getCurrentFrame());
			}

		sprite.setSequence(new int[] { 2, 0, 1, 3, 4, 5 });
		// After setSequence, getCurrentFrame is the position in the sequence and
		// getSequenceCurrentFrame is the sheet frame at that position.
		assertEquals(0, sprite.getCurrentFrame());
		assertEquals(2, sprite.getSequenceCurrentFrame());

		// A sequence shorter than the sheet stops, wraps and steps back within its own entries.
		sprite.setSequence(new int[] { 4, 0, 5 });
		for (int i = 0; i < 3; i++)
			sprite.nextFrame();
		assertEquals(2, sprite.getCurrentFrame());
		sprite.setLoop(true);
		sprite.nextFrame();
		assertEquals(0, sprite.getCurrentFrame());
		sprite.beforeFrame();
		assertEquals(2, sprite.getCurrentFrame());
		Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		sprite.draw(new Canvas(screen), null);
		assertEquals(COLOURS[5], screen.getPixel(2, 2));
	}

	@Test
	public void insideOnlyWhenWhollyInsideAndContainsAPoint() {
		Sprite sprite = sprite();
		sprite.setPosition(2, 2);
		// At (2, 2) the sprite spans 2..6 both ways. Matching edges still count as inside, but a
		// right edge of 5 cuts it off.
		assertTrue(sprite.isInside(new RectF(0, 0, 10, 10)));
		assertTrue(sprite.isInside(new RectF(2, 2, 6, 6)));
		assertFalse(sprite.isInside(new RectF(0, 0, 5, 10)));
		assertTrue(sprite.isContains(3, 5));
		assertFalse(sprite.isContains(7, 3));
	}
}

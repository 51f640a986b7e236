/*
 * Sets tiles and fields of the board directly, then taps or ticks, to check rules apart from a
 * normal run. It covers reading a board for its world and extra flag, clamping the scroll, crates
 * falling when one below breaks, solid tiles and ramps stopping a jump, and stored stars and hi
 * scores that only rise and open the next board or world. It also checks how Sprite cuts and plays
 * its frames.
 */
package pl.pelnofen.bullrush;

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

/** The rules of Board, Sheep, Scena and Sprite that play rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void boardReadsTheLevelOfItsWorldFromEitherFile() {
		// data.bin level 53: world 3, board 18, of the crate template on ground e and f.
		Board board = new GameRun(2, 17, false).board;
		// Rows 8 and 9 take the level's two ground tiles, and row 0 stays empty.
		assertEquals(Board.TILE_ZIEMIA_5, board.getBoardIndex(0, 8));
		assertEquals(Board.TILE_ZIEMIA_6, board.getBoardIndex(39, 9));
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_CALA, board.getBoardIndex(14, 6));
		assertEquals(Board.TILE_PUSTY, board.getBoardIndex(0, 0));
		assertEquals(2, board.TOTAL_BONUS);

		// extradata.bin level 9: extra world 2, board 4, of the bonus template on ground C and d.
		GameRun extra = new GameRun(1, 3, true);
		board = extra.board;
		assertEquals(Board.TILE_ZIEMIA_3, board.getBoardIndex(0, 8));
		assertEquals(Board.TILE_ZIEMIA_4, board.getBoardIndex(0, 9));
		assertEquals(Board.TILE_SKRZYDLA, board.getBoardIndex(4, 7));
		assertEquals(Board.TILE_RAMPA_2, board.getBoardIndex(9, 5));
		assertEquals(34, extra.scena.getCow().COLUMN);
		assertEquals(Board.TILE_PUSTY, board.getBoardIndex(34, 7));
		assertEquals("animated water", Board.TILE_WODA_ST, new GameRun(0, 2, false).board.getBoardIndex(15, 8));

		// Next from the last board goes to the first board of the next world, with its tiles.
		GameRun last = new GameRun(0, 17, false);
		last.click(R.id.BUTTON_next);
		// Next from board 17 of world 0 moves to world 1, board 0, and loads that world's ground.
		assertEquals(1, last.activity.WORLD);
		assertEquals(0, last.activity.BOARD);
		assertEquals(Board.TILE_ZIEMIA_3, last.board.getBoardIndex(0, 8));
	}

	@Test
	public void scrollingStopsAtTheBoardEdges() {
		GameRun game = new GameRun(0, 0, false);
		Board board = game.board;
		// Negative moves clamp at 0 on both axes, and SCROLL_OVER stays false.
		board.move(-10, -10);
		assertEquals(0f, board.OFFSET_X, 0f);
		assertEquals(0f, board.OFFSET_Y, 0f);
		assertFalse(board.SCROLL_OVER);
		board.move(40 * GameRun.TILE, 0);
		// The offset clamps at board width less screen width, 40 * 48 - 800 = 1120, and sets
		// SCROLL_OVER. A further upDate does not scroll past it.
		assertEquals(40 * GameRun.TILE - GameRun.WIDTH, board.OFFSET_X, 0f);
		assertTrue(board.SCROLL_OVER);
		board.upDate();
		assertEquals(40 * GameRun.TILE - GameRun.WIDTH, board.OFFSET_X, 0f);
	}

	@Test
	public void brokenCrateLetsTheCratesAboveFallToTheLowestFreeRow() {
		GameRun game = new GameRun(0, 0, false);
		game.click(R.id.BUTTON_start);
		Board board = game.board;
		for (int row = 3; row <= 5; row++)
			board.setBoardIndex(12, row, Board.TILE_SKRZYNIA_USZKODZONA_CALA);
		board.setBoardIndex(12, 2, Board.TILE_SKRZYNIA);
		// Tapping the damaged crate at row 5 clears it. The two damaged crates above drop to rows
		// 7 and 6, the lowest free rows, and row 3 empties.
		game.tapTile(12, 5);
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_CALA, board.getBoardIndex(12, 7));
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_CALA, board.getBoardIndex(12, 6));
		assertEquals(Board.TILE_PUSTY, board.getBoardIndex(12, 5));
		assertEquals(Board.TILE_PUSTY, board.getBoardIndex(12, 3));
		assertEquals("a whole crate does not fall", Board.TILE_SKRZYNIA, board.getBoardIndex(12, 2));

		// A tap on the whole crate at row 2 leaves it as it is, while a tap on the damaged crate
		// at row 6 turns it to remains.
		game.tapTile(12, 2);
		assertEquals(Board.TILE_SKRZYNIA, board.getBoardIndex(12, 2));
		game.tapTile(12, 6);
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_RESZTKI, board.getBoardIndex(12, 6));
	}

	@Test
	public void solidTilesStopAJumpAndRampsCatchItOnTheWayDown() {
		GameRun game = new GameRun(0, 0, false);
		game.click(R.id.BUTTON_start);
		game.tick(25);
		Board board = game.board;
		int column = board.pixelToTile(game.bull.getCollisionRectF().left);
		for (int col = column - 1; col < column + 6; col++)
			board.setBoardIndex(col, 5, Board.TILE_RAMPA_1);
		game.tapSky();
		game.tick(40);
		assertEquals(5 * GameRun.TILE - game.bull.height(), game.bull.getPosY(), 0.01f);
		assertEquals(0f, game.bull.getVy(), 0f);

		GameRun low = new GameRun(0, 0, false);
		low.click(R.id.BUTTON_start);
		low.tick(25);
		column = low.board.pixelToTile(low.bull.getCollisionRectF().left);
		for (int col = column - 1; col < column + 6; col++)
			low.board.setBoardIndex(col, 4, Board.TILE_KAMIEN);
		low.tapSky();
		float top = low.bull.getPosY();
		for (int i = 0; i < 25; i++) {
			low.tick(1);
			top = Math.min(top, low.bull.getPosY());
		}
		assertEquals(5 * GameRun.TILE, top, 0.01f);
	}

	@Test
	public void starsOnlyRiseAndTheLastBoardOpensTheNextWorld() {
		GameRun game = new GameRun(0, 0, false);
		Scena scena = game.scena;
		Board board = game.board;
		DataBase db = new DataBase(game.activity);

		// Stars are written through upDateStars. A hi score of 300 is taken, but a later 200 is
		// not. After a second pickup the board holds 3 stars, and upDateStars after reset does not
		// lower them.
		game.bull.addPickUpLisc(1);
		scena.upDateStars();
		assertTrue(scena.upDateHiScore(300));
		assertFalse(scena.upDateHiScore(200));
		game.bull.addPickUpSerce(1);
		scena.upDateStars();
		game.bull.reset();
		scena.upDateStars();
		db.open();
		assertEquals(3, db.getBoardState(0, 1, false));
		assertEquals(300, db.getBoardHiScore(0, 1, false));
		assertEquals(0, db.getBoardState(0, 2, false));
		db.close();

		// The last board of world 0 opens board 1 of world 1 and leaves board 2 at 4. Board 5 of
		// extra world 1 opens board 1 of extra world 2 and leaves normal world 2 at 4.
		board.BOARD = 17;
		scena.upDateStars();
		board.WORLD = 1;
		board.BOARD = 5;
		board.EXTRA = true;
		scena.upDateStars();
		board.WORLD = 2;
		board.BOARD = 17;
		board.EXTRA = false;
		scena.upDateStars();
		db.open();
		assertEquals(0, db.getBoardState(1, 1, false));
		assertEquals(4, db.getBoardState(1, 2, false));
		assertEquals(0, db.getBoardState(2, 1, true));
		assertEquals(4, db.getBoardState(2, 1, false));
		db.close();
	}

	/** A sheet of 4 x 2 frames of 2 x 2 pixels, frame i filled with colour 0xFF000000 + i + 1. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void spriteCutsFramesRowByRowAndPlaysItsSequence() {
		Bitmap sheet = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 4; y++)
				sheet.setPixel(x, y, 0xFF000000 + (y / 2) * 4 + x / 2 + 1);
		Sprite sprite = new Sprite(sheet, 2, 2);
		assertEquals(8, sprite.getFramesCount());
		Bitmap screen = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);

		sprite.setFrame(6);
		sprite.draw(canvas, null);
		// Frame 6 is the third frame of the second row, so it holds 7 over the opaque base.
		assertEquals(0xFF000000 + 7, screen.getPixel(1, 1));

		sprite.setSequence(new int[] { 5, 2, 1 });
		sprite.nextFrame();
		// getFrame gives the sheet frame. Steps wrap at the end of {5, 2, 1}, going from 1 to 5,
		// and beforFrame wraps back from 5 to 1.
		assertEquals(2, sprite.getFrame());
		sprite.nextFrame();
		sprite.nextFrame();
		assertEquals(5, sprite.getFrame());
		sprite.beforFrame();
		assertEquals(1, sprite.getFrame());
		sprite.setSequence(new int[] { 3 });
		sprite.nextFrame();
		// A one-entry sequence stays on its only frame.
		assertEquals(3, sprite.getFrame());

		// Moving shifts the position and the collision box, not the drawn rectangle.
		sprite.setCollisionRectF(0.5f, 0, 1, 2);
		sprite.move(10, 4);
		assertEquals(10f, sprite.getPosX(), 0f);
		assertEquals(new RectF(10.5f, 4, 11.5f, 6), sprite.getCollisionRectF());
		// new RectF(sprite) takes the sprite's own bounds, since Sprite is a RectF, and these stay
		// at 0..2.
		assertEquals(new RectF(0, 0, 2, 2), new RectF(sprite));
	}
}

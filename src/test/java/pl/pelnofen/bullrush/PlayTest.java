/*
 * Plays real boards through GameRun and checks how the bull moves and acts. It falls in and lands,
 * jumps twice with a third jump refused, and picks up daisies. It breaks crates and puts out fire
 * by taps, sinks in water, and changes speed, weight and flight with bonuses. Velocities and
 * positions are compared across single ticks: read the state, tick, read again. SPEED is a tenth
 * of a tile per tick, the plain scroll speed the bonus checks scale.
 */
package pl.pelnofen.bullrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private static final float SPEED = GameRun.TILE / 10f;

	private static GameRun started(int world, int boardNumber, boolean extra) {
		GameRun game = new GameRun(world, boardNumber, extra);
		game.click(R.id.BUTTON_start);
		return game;
	}

	@Test
	public void bullFallsInRunsJumpsTwiceAndPicksUpDaisies() {
		GameRun game = started(0, 0, false);
		// The bull starts left of the screen and falls in. After 25 ticks it stands on row 8's top
		// edge, 8 * 48 = 384 less its height, with no vertical speed.
		assertTrue(game.bull.getPosX() < 0);
		game.tick(25);
		assertEquals(8 * GameRun.TILE - game.bull.height(), game.bull.getPosY(), 0.01f);
		assertEquals(0f, game.bull.getVy(), 0f);
		float x = game.bull.getPosX();
		game.tick(1);
		assertTrue(game.bull.getPosX() > x);

		game.tapSky();
		game.tick(1);
		float up = game.bull.getVy();
		assertTrue(up < 0);
		game.tick(6);
		assertTrue(game.bull.getVy() > up);
		game.tapSky();
		game.tick(1);
		// The second jump resets the upward speed to the first jump's value. A third tap leaves
		// the speed as gravity made it.
		assertEquals(up, game.bull.getVy(), 0.01f);
		game.tick(6);
		float slower = game.bull.getVy();
		game.tapSky();
		game.tick(1);
		assertTrue("a third jump is refused", game.bull.getVy() > slower);

		game.tick(40);
		// By now the daisy at (10, 7) is taken: the tile is empty, one pickup is counted and at
		// least SCORE_THINGS is scored.
		assertEquals(Board.TILE_PUSTY, game.board.getBoardIndex(10, 7));
		assertEquals(1, game.bull.getPickUp());
		assertTrue(game.bull.getScore() >= Sheep.SCORE_THINGS);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsTheSkyTheGroundTheBullAndTheScore() {
		GameRun game = started(0, 0, false);
		game.tick(30);
		Bitmap screen = Bitmap.createBitmap(GameRun.WIDTH, GameRun.HEIGHT, Bitmap.Config.ARGB_8888);
		game.scena.render(new Canvas(screen), 0f);
		int sky = 0xFF81D4FA;
		assertEquals(sky, screen.getPixel(5, 5));
		assertEquals("tile 0 of tiles1", 0xFF6D4C41, screen.getPixel(5, 8 * GameRun.TILE + 5));
		RectF bull = game.bull.getCollisionRectF();
		assertNotEquals(sky, screen.getPixel((int) (bull.centerX() - game.board.OFFSET_X), (int) bull.centerY()));
		boolean score = false;
		for (int x = GameRun.WIDTH - 100; x < GameRun.WIDTH; x++)
			for (int y = 5; y < 22; y++)
				score |= screen.getPixel(x, y) != sky;
		assertTrue(score);
	}

	@Test
	public void tapsBreakCratesAndPutOutFire() {
		GameRun game = started(0, 1, false);
		int score = game.bull.getScore();
		// On board 1, tapping the crate at (14, 7) damages it for 50 points. A second tap leaves
		// only its remains.
		game.tapTile(14, 7);
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_CALA, game.board.getBoardIndex(14, 7));
		assertEquals(Board.TILE_PUSTY, game.board.getBoardIndex(14, 6));
		assertEquals(score + 50, game.bull.getScore());
		game.tapTile(14, 7);
		assertEquals(Board.TILE_SKRZYNIA_USZKODZONA_RESZTKI, game.board.getBoardIndex(14, 7));

		game.tick(80);
		// Tapping the fire at (22, 7) empties it, so the bull walks on to win.
		game.tapTile(22, 7);
		assertEquals(Board.TILE_PUSTY, game.board.getBoardIndex(22, 7));
		game.playOut();
		assertEquals(Sheep.BULL_WIN, game.bull.getAction());
	}

	@Test
	public void fireDropsTheBullThroughTheGround() {
		GameRun game = started(0, 1, false);
		game.tapTile(14, 7);
		game.tapTile(14, 7);
		game.runTo(22);
		game.tick(10);
		// With the fire left burning, the bull turns BULL_TRANSPARENT, then drops below the screen
		// and loses.
		assertEquals(Sheep.BULL_TRANSPARENT, game.bull.getAction());
		game.playOut();
		assertEquals(Sheep.BULL_DEAD, game.bull.getAction());
		assertTrue(game.bull.getPosY() > GameRun.HEIGHT);
		assertEquals(R.drawable.failed, game.image(R.id.IMAGE_VIEW_over_banner));
	}

	@Test
	public void waterSlowsAndSinksTheBull() {
		GameRun game = started(0, 2, false);
		float ground = 8 * GameRun.TILE - game.bull.height();
		game.runTo(16);
		for (int i = 0; i < 40 && game.bull.getPosY() < ground + 1; i++)
			game.tick(1);
		float y = game.bull.getPosY();
		game.tick(1);
		// In water the bull sinks at most 1.5 px a tick and moves at under half of SPEED.
		assertTrue(game.bull.getPosY() - y <= 1.5f);
		assertTrue(game.bull.getVx() < SPEED / 2);
	}

	/** Holds the screen until the bull's back has passed the column, then lets go. */
	private static void flyPast(GameRun game, int column) {
		game.touch(MotionEvent.ACTION_DOWN, 400, 5);
		// Holding the touch keeps the bull flying. The loop stops at 200 ticks at most.
		for (int i = 0; i < 200 && game.bull.getCollisionRectF().left < game.board.tileToPixel(column); i++)
			game.tick(1);
		game.touch(MotionEvent.ACTION_UP, 400, 5);
	}

	/** How much faster the bull falls each tick, once let go. */
	private static float gravity(GameRun game) {
		game.tick(1);
		float vy = game.bull.getVy();
		game.tick(1);
		return game.bull.getVy() - vy;
	}

	@Test
	public void bonusesChangeSpeedWeightAndFlight() {
		// Wings are picked up at column 4, the clocks at 9 and 14, cake at 18, the can at 24.
		GameRun game = started(0, 3, false);
		game.runTo(9);
		game.tick(8);
		// The clock at column 9 doubles the scroll speed, 2 * 4.8 = 9.6 px a tick.
		assertEquals(2 * SPEED, game.board.getScrollSpeed(), 0.01f);

		game.touch(MotionEvent.ACTION_DOWN, 400, 5);
		game.tick(2);
		float y = game.bull.getPosY();
		game.tick(1);
		float rise = y - game.bull.getPosY();
		assertTrue(rise > 0);
		game.tick(1);
		// With wings, a held touch rises by the same amount each tick: the second rise equals the
		// first.
		assertEquals(rise, y - rise - game.bull.getPosY(), 0.01f);
		game.touch(MotionEvent.ACTION_UP, 400, 5);
		float light = gravity(game);
		assertTrue(light > 0);

		game.runTo(14);
		game.tick(8);
		// The clock at column 14 halves the speed, to 2.4 px a tick.
		assertEquals(SPEED / 2, game.board.getScrollSpeed(), 0.01f);

		game.runTo(18);
		game.tick(8);
		flyPast(game, 21);
		// After the cake, the bull falls with twice the gravity measured under wings.
		assertEquals(2 * light, gravity(game), 0.01f);

		game.runTo(24);
		game.tick(20);
		assertEquals(SPEED, game.board.getScrollSpeed(), 0.01f);
		game.tapSky();
		game.tick(1);
		// The can brings back SPEED and ends the flight, so a tap is an ordinary jump with a
		// strong upward speed.
		assertTrue("the can ended the flight: a tap jumps", game.bull.getVy() < -10);
		game.playOut();
		assertEquals(Sheep.BULL_WIN, game.bull.getAction());
	}
}

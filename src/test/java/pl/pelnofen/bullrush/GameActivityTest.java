/*
 * Drives GameActivity through GameRun, which opens a board from intent extras, sizes the surface
 * and ticks the game by hand. The tests check which overlay layouts show, how the buttons replay,
 * advance, pause and toggle sound, melody and vibration, and what a finished round writes to
 * DataBase. Each read of stored data opens and closes its own DataBase. Every click idles the main
 * looper, so UI changes the activity posts are in place before the asserts.
 */
package pl.pelnofen.bullrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static String text(GameRun game, int id) {
		return ((TextView) game.activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the stored state and the hi score of one board, in that order.
	 */
	private static int[] stored(GameRun game, int world, int boardNumber, boolean extra) {
		DataBase db = new DataBase(game.activity);
		db.open();
		int[] state = { db.getBoardState(world, boardNumber, extra), db.getBoardHiScore(world, boardNumber, extra) };
		db.close();
		return state;
	}

	@Test
	public void gameScreenLoadsTheBoardAndSwitchesItsOverlays() throws InterruptedException {
		GameRun game = new GameRun(0, 0, false);
		// World 0, board 0 is 40 tiles wide with two bonuses and the cow at column 34, row 7. Its
		// tiles are sized to GameRun's 48 px tile for the 800 x 480 surface.
		assertEquals(40, game.board.BOARD_TILE_WIDTH);
		assertEquals(2, game.board.TOTAL_BONUS);
		assertEquals(34, game.scena.getCow().COLUMN);
		assertEquals(7, game.scena.getCow().ROW);
		assertEquals(GameRun.TILE, game.board.TILE_DIMENS);

		assertTrue(game.shown(R.id.LAYOUT_GAME_START));
		assertEquals("1", text(game, R.id.TEXTVIEW_world_board));
		assertFalse(game.shown(R.id.BUTTON_start_replay));
		assertTrue(game.shown(R.id.IMAGE_VIEW_lesson));
		assertEquals(R.drawable.help1, shadowOf(((ImageView) game.activity.findViewById(R.id.IMAGE_VIEW_lesson)).getDrawable()).getCreatedFromResId());
		game.click(R.id.IMAGE_VIEW_lesson);
		assertFalse(game.shown(R.id.IMAGE_VIEW_lesson));

		// Before start the board does not scroll, so OFFSET_X stays 0.
		game.tick(10);
		assertEquals(0f, game.board.OFFSET_X, 0f);
		game.click(R.id.BUTTON_start);
		assertFalse(game.scena.PAUSE);
		assertTrue(game.shown(R.id.LAYOUT_GAME_PLAY));
		assertFalse(game.shown(R.id.LAYOUT_GAME_START));
		game.tick(30);
		assertTrue(game.board.OFFSET_X > 0);

		game.click(R.id.BUTTON_pause);
		assertTrue(game.scena.PAUSE);
		assertTrue(game.shown(R.id.BUTTON_start_replay));
		assertFalse(game.shown(R.id.LAYOUT_GAME_PLAY));
		// While paused, ticks must leave the scroll offset where it was.
		float offset = game.board.OFFSET_X;
		game.tick(10);
		assertEquals(offset, game.board.OFFSET_X, 0f);

		// Clearing the daisy at (10, 7) before replay shows that replay reloads the board: the
		// tile and the bonus count come back and the scroll resets to 0.
		game.board.setBoardIndex(10, 7, Board.TILE_PUSTY);
		game.click(R.id.BUTTON_start_replay);
		assertEquals(0f, game.board.OFFSET_X, 0f);
		assertEquals(Board.TILE_STOKROTKA, game.board.getBoardIndex(10, 7));
		assertEquals(2, game.board.TOTAL_BONUS);
		assertTrue(game.shown(R.id.LAYOUT_GAME_START));
		assertFalse(game.shown(R.id.BUTTON_start_replay));
		assertFalse(game.shown(R.id.LAYOUT_LOADING));

		game.click(R.id.BUTTON_next);
		assertEquals(1, game.activity.BOARD);
		assertEquals("2", text(game, R.id.TEXTVIEW_world_board));
		assertTrue(game.shown(R.id.IMAGE_VIEW_lesson));
		// Board index 1 is now loaded, and it is the one with fire at column 22, row 7.
		assertEquals(Board.TILE_OGIEN_ST, game.board.getBoardIndex(22, 7));

		game.click(R.id.IMAGE_BUTTON_game_sound);
		game.click(R.id.IMAGE_BUTTON_game_melody);
		// With both sound and melody off, SOUNDS reads false. Each toggle's image and stored flag
		// is checked below.
		assertFalse(game.activity.SOUNDS);
		assertEquals(R.drawable.sound0, game.image(R.id.IMAGE_BUTTON_game_sound));
		assertEquals(R.drawable.music0, game.image(R.id.IMAGE_BUTTON_game_melody));
		game.click(R.id.IMAGE_BUTTON_game_vibration);
		assertEquals(R.drawable.vibra0, game.image(R.id.IMAGE_BUTTON_game_vibration));
		DataBase db = new DataBase(game.activity);
		db.open();
		assertFalse(db.getSoundState() || db.getMelodyState() || db.getVibraState());
		db.close();

		game.click(R.id.BUTTON_back);
		assertTrue(game.activity.isFinishing());
		// Board 1 is opened on its own to check that the menu button finishes the activity.
		// destroyedAtOnce returns true only if twenty create-and-destroy pairs of the surface
		// finish within five seconds.
		GameRun over = new GameRun(0, 1, false);
		over.click(R.id.BUTTON_menu);
		assertTrue(over.activity.isFinishing());
		assertTrue("the game loop ends", GameRun.destroyedAtOnce(over.scena));
	}

	@Test
	public void playSoundsAndVibratesOnlyWhileTheirFlagsAreOn() {
		GameRun game = new GameRun(0, 0, false);
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The bull's jump Sample keeps a pool of players. One leaves the pool while it plays and
		// is back after the clip, so the pool size shows whether a jump sound started.
		Vector<?> jumpSound = ReflectionHelpers.getField(ReflectionHelpers.getField(game.bull, "sampleSkok1"), "players");
		game.click(R.id.BUTTON_start);
		game.tick(25);
		game.tapSky();
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue("the jump sound left its pool to play", jumpSound.isEmpty());

		// One simulated second lets the vibration run out and the 400 ms clip that GameRun's media
		// info provider gives each sound finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(1, jumpSound.size());
		game.click(R.id.BUTTON_pause);
		game.click(R.id.IMAGE_BUTTON_game_sound);
		game.click(R.id.IMAGE_BUTTON_game_vibration);
		game.click(R.id.BUTTON_start);
		game.tick(40);
		game.tapSky();
		game.tick(1);
		// The jump still happens. With sound and vibration off, only the vibrator stays quiet and
		// the pool stays full.
		assertTrue(game.bull.getVy() < 0);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(1, jumpSound.size());

		// A sound whose resource can't be read gets no player, and playing it does nothing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + game.activity.getPackageName() + "/" + R.raw.main), new IOException("unreadable"));
		assertTrue(new Sample(game.activity, R.raw.main, 1).play());
	}

	@Test
	public void reachingTheCowWithPickupsWinsAndOpensTheNextBoard() {
		GameRun game = new GameRun(0, 0, false);
		game.click(R.id.BUTTON_start);
		// The jump comes within a tile of column 20; playOut then ticks until PLAY clears, at most
		// 2000 ticks.
		game.runTo(20);
		game.tapSky();
		game.playOut();
		assertEquals(Sheep.BULL_WIN, game.bull.getAction());

		int picked = game.bull.TOTAL_PICKUP;
		assertTrue(picked > 0);
		// Stars are three less one for each of the board's two bonuses missed: both picked gives
		// 3, one gives 2.
		int stars = 3 - (2 - picked);
		assertTrue(game.shown(R.id.LAYOUT_GAME_OVER));
		assertEquals(R.drawable.cleared, game.image(R.id.IMAGE_VIEW_over_banner));
		assertEquals("" + game.bull.getScore(), text(game, R.id.TEXT_VIEW_score));
		assertTrue(game.shown(R.id.LAYOUT_win_stars));
		assertEquals(R.drawable.star1, game.image(R.id.IMAGE_VIEW_star_1));
		// The third star shows lit only when both bonuses were picked.
		assertEquals(stars > 2 ? R.drawable.star1 : R.drawable.star0, game.image(R.id.IMAGE_VIEW_star_3));
		assertEquals(R.drawable.star1, game.image(R.id.IMAGE_VIEW_star_hi_1));
		assertEquals(game.activity.getString(R.string.NEW_HI_SCORE), text(game, R.id.TEXT_VIEW_txt_hi_score));
		assertEquals(Color.RED, ((TextView) game.activity.findViewById(R.id.TEXT_VIEW_hi_score)).getCurrentTextColor());

		// Board 0 is stored as board number 1 with its stars and hi score. Board number 2 reads 0
		// after a win, where a lost round leaves it at 4.
		int[] board1 = stored(game, 0, 1, false);
		assertEquals(stars, board1[0]);
		assertEquals(text(game, R.id.TEXT_VIEW_hi_score), "" + board1[1]);
		assertTrue(board1[1] > 0);
		assertEquals(0, stored(game, 0, 2, false)[0]);
		assertTrue(game.shown(R.id.BUTTON_next));

		game.click(R.id.BUTTON_next);
		assertEquals(1, game.activity.BOARD);
		assertTrue(game.shown(R.id.LAYOUT_GAME_START));
		assertFalse(game.shown(R.id.LAYOUT_GAME_OVER));
	}

	@Test
	public void leavingTheScreenFailsAndUnlocksNothing() {
		GameRun game = new GameRun(0, 0, false);
		game.click(R.id.BUTTON_start);
		game.playOut();
		assertEquals(Sheep.BULL_DEAD, game.bull.getAction());
		// The bull died by falling behind the screen: its collision box's right edge, less the
		// scroll offset, is negative.
		assertTrue(game.bull.getCollisionRectF().right - game.board.OFFSET_X < 0);
		assertTrue(game.shown(R.id.LAYOUT_GAME_OVER));
		assertEquals(R.drawable.failed, game.image(R.id.IMAGE_VIEW_over_banner));
		assertEquals(View.GONE, game.activity.findViewById(R.id.LAYOUT_win_stars).getVisibility());
		assertEquals(0, stored(game, 0, 1, false)[0]);
		assertEquals(4, stored(game, 0, 2, false)[0]);
		assertEquals(View.INVISIBLE, game.activity.findViewById(R.id.BUTTON_next).getVisibility());

		// Replay puts the bull back to walking with a zero score.
		game.click(R.id.BUTTON_replay);
		assertTrue(game.shown(R.id.LAYOUT_GAME_START));
		assertEquals(Sheep.BULL_WALK, game.bull.getAction());
		assertEquals(0, game.bull.getScore());
	}
}

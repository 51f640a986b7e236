/*
 * Robolectric tests for the worlds menus and the database behind them. Each test stores board
 * progress through DataBase, opens WorldsMenuActivity or ExtraWorldsMenuActivity by clicking a
 * main menu button, then checks the board labels and star drawables, which boards start
 * GameActivity and with which extras. Database board numbers count from 1 while the game intent
 * counts from 0: store(1, 3, ...) appears on W2B3 and opens world 1, board 2.
 */
package pl.pelnofen.bullrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WorldsMenuTest {

	/**
	 * Built on the Robolectric application context; every helper opens it only around its own call
	 * and closes it again.
	 */
	private final DataBase db = new DataBase(RuntimeEnvironment.getApplication());

	@Before
	public void hostPlaysSounds() {
		// Gives every sound source a 400 ms length with no preparation delay, so the MediaPlayer
		// calls made while the activities play sounds succeed under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	/** Opens a menu as the main menu does, by its button. */
	private <T extends Activity> T openFromMainMenu(int button, Class<T> type) {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		// The click only records the intent. Building the target activity from that intent keeps
		// whatever extras the main menu put on it.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void store(int world, int board, int stars, boolean extra) {
		db.open();
		db.updateBoard(world, board, stars, extra);
		db.close();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(Activity activity, int id) {
		// Backgrounds are compared by the drawable resource they were created from, such as s1 to
		// s5.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void assertOpensGame(Activity menu, int world, int board, boolean extra) {
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(world, game.getIntExtra(WorldsMenuActivity.WORLD, -1));
		assertEquals(board, game.getIntExtra(WorldsMenuActivity.BOARD, -1));
		// The default is the opposite of the expected value, so a missing extra fails whichever
		// value is expected.
		assertEquals(extra, game.getBooleanExtra(WorldsMenuActivity.EXTRA, !extra));
	}

	@Test
	public void worldsMenuShowsTheStoredBoardsAndOpensTheOpenOnes() {
		store(1, 3, 2, false);
		WorldsMenuActivity worlds = openFromMainMenu(R.id.IMAGE_BUTTON_play, WorldsMenuActivity.class);
		// Stored state shows as drawable s(state + 1): the seeded 0 of W1B1 gives s1, a locked 4
		// gives s5, and the stored 2 of W2B3 gives s3.
		assertEquals("1", text(worlds, R.id.TEXT_VIEW_W1B1));
		assertEquals(R.drawable.s1, image(worlds, R.id.TEXT_VIEW_W1B1));
		assertEquals("", text(worlds, R.id.TEXT_VIEW_W1B2));
		assertEquals(R.drawable.s5, image(worlds, R.id.TEXT_VIEW_W1B2));
		assertEquals(R.drawable.s5, image(worlds, R.id.TEXT_VIEW_W3B18));
		assertEquals("3", text(worlds, R.id.TEXT_VIEW_W2B3));
		assertEquals(R.drawable.s3, image(worlds, R.id.TEXT_VIEW_W2B3));
		View loading = worlds.findViewById(R.id.LOADING_SCREEN);
		assertFalse(loading.isShown());

		worlds.findViewById(R.id.TEXT_VIEW_W1B2).performClick();
		// A locked board starts nothing and leaves the loading screen hidden.
		assertNull(shadowOf(worlds).getNextStartedActivity());
		assertFalse(loading.isShown());

		worlds.findViewById(R.id.TEXT_VIEW_W1B1).performClick();
		// An open board shows the loading screen as it starts the game.
		assertTrue(loading.isShown());
		assertOpensGame(worlds, 0, 0, false);

		worlds.findViewById(R.id.TEXT_VIEW_W2B3).performClick();
		Intent game = shadowOf(worlds).getNextStartedActivity();
		assertEquals(1, game.getIntExtra(WorldsMenuActivity.WORLD, -1));
		assertEquals(2, game.getIntExtra(WorldsMenuActivity.BOARD, -1));

		worlds.findViewById(R.id.BUTTON_menu_worlds_back).performClick();
		assertTrue(worlds.isFinishing());
	}

	@Test
	public void extraWorldsShowOnceBoardElevenIsOpenAndOpenTheGame() {
		// This extra board stays blank and inert even with stars stored, because board 11 of that
		// world is not open yet.
		store(1, 2, 1, true);
		ExtraWorldsMenuActivity extra = openFromMainMenu(R.id.IMAGE_BUTTON_extra, ExtraWorldsMenuActivity.class);
		assertEquals("", text(extra, R.id.TEXT_VIEW_EXTRA_W2B2));
		extra.findViewById(R.id.TEXT_VIEW_EXTRA_W2B2).performClick();
		assertNull(shadowOf(extra).getNextStartedActivity());

		// Storing state 0 for board 11 of the same world reveals that world's extra boards and the
		// unlock layout.
		store(1, 11, 0, false);
		extra = openFromMainMenu(R.id.IMAGE_BUTTON_extra, ExtraWorldsMenuActivity.class);
		assertEquals("2", text(extra, R.id.TEXT_VIEW_EXTRA_W2B2));
		assertEquals(R.drawable.s2, image(extra, R.id.TEXT_VIEW_EXTRA_W2B2));
		assertEquals("", text(extra, R.id.TEXT_VIEW_EXTRA_W2B1));
		assertTrue(extra.findViewById(R.id.LAYOUT_extra_button).isShown());

		extra.findViewById(R.id.TEXT_VIEW_EXTRA_W2B1).performClick();
		assertNull(shadowOf(extra).getNextStartedActivity());
		extra.findViewById(R.id.TEXT_VIEW_EXTRA_W2B2).performClick();
		assertOpensGame(extra, 1, 1, true);

		extra.findViewById(R.id.BUTTON_extra_menu_worlds_back).performClick();
		assertTrue(extra.isFinishing());
	}

	@Test
	public void unlockNeedsAConnectionAndBoardElevenOfTheFirstWorld() {
		ExtraWorldsMenuActivity extra = openFromMainMenu(R.id.IMAGE_BUTTON_extra, ExtraWorldsMenuActivity.class);
		extra.findViewById(R.id.BUTTON_extra_unlock).performClick();
		// With board 11 of world 0 still locked, unlock neither starts anything nor closes the
		// menu.
		assertNull(shadowOf(extra).getNextStartedActivity());
		assertFalse(extra.isFinishing());

		store(0, 11, 0, false);
		ConnectivityManager cm = (ConnectivityManager) extra.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Board 11 is now open but there is no active network: unlock still starts nothing and the
		// extra board stays locked at 4.
		shadowOf(cm).setActiveNetworkInfo(null);
		extra.findViewById(R.id.BUTTON_extra_unlock).performClick();
		assertNull(shadowOf(extra).getNextStartedActivity());
		db.open();
		assertEquals(4, db.getBoardState(0, 1, true));
		db.close();

		shadowOf(cm).setActiveNetworkInfo(online);
		extra = openFromMainMenu(R.id.IMAGE_BUTTON_extra, ExtraWorldsMenuActivity.class);
		extra.findViewById(R.id.BUTTON_extra_unlock).performClick();
		// Online, unlock opens the store page for the package and finishes the menu.
		Intent store = shadowOf(extra).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=pl.pelnofen.bullrush", store.getDataString());
		assertTrue(extra.isFinishing());

		extra = openFromMainMenu(R.id.IMAGE_BUTTON_extra, ExtraWorldsMenuActivity.class);
		// On the next visit the unlock layout is gone and the first extra board shows its number.
		assertEquals(View.GONE, extra.findViewById(R.id.LAYOUT_extra_button).getVisibility());
		assertEquals("1", text(extra, R.id.TEXT_VIEW_EXTRA_W1B1));
	}

	@Test
	public void databaseSeedsOnceAndCountsBoardsFromOne() {
		db.open();
		for (int world = 0; world < 3; world++) {
			Cursor boards = db.getWorld(world);
			// Seeding gives every world 18 boards and 6 extra boards.
			assertEquals(18, boards.getCount());
			boards.close();
			Cursor extras = db.getExtraWorld(world);
			assertEquals(6, extras.getCount());
			extras.close();
		}
		// Only board 1 of world 0 starts open; board 19 and extra board 7 lie out of range, so
		// both lookups return -1.
		assertEquals(0, db.getBoardState(0, 1, false));
		assertEquals(4, db.getBoardState(0, 2, false));
		assertEquals(4, db.getBoardState(1, 1, false));
		assertEquals(4, db.getBoardState(0, 1, true));
		assertEquals(-1, db.getBoardState(0, 19, false));
		assertEquals(-1, db.getBoardHiScore(2, 7, true));
		assertTrue(db.getSoundState() && db.getMelodyState() && db.getVibraState());

		db.updateBoard(2, 18, 3, false);
		db.updateHiScore(2, 18, 420, false);
		db.updateMelody(false);
		db.close();

		// After reopening, the written values persist and the world still holds 18 rows, so
		// opening again does not seed a second time.
		db.open();
		assertEquals(3, db.getBoardState(2, 18, false));
		assertEquals(420, db.getBoardHiScore(2, 18, false));
		// A board with no stored score reports 0.
		assertEquals(0, db.getBoardHiScore(2, 17, false));
		assertFalse(db.getMelodyState());
		assertTrue(db.getSoundState());
		Cursor boards = db.getWorld(2);
		assertEquals(18, boards.getCount());
		boards.close();
		db.close();
	}
}

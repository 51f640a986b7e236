/*
 * Tests the main menu. Its buttons start the worlds, extra worlds and help screens, and its sound,
 * melody and vibration toggles write flags to DataBase and swap their images. Back asks through a
 * dialog, and the MenuCanvas scrolls its ground and walks its bull. Each test opens a fresh menu
 * after a media info provider is set, so the menu's MediaPlayer has a clip to play. Private fields
 * are read with ReflectionHelpers.
 */
package pl.pelnofen.bullrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private ActivityController<MainMenuActivity> controller;
	private MainMenuActivity menu;

	@Before
	public void openMenu() {
		// Every data source gets a 400 ms clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menu = controller.get();
	}

	private String clickAndGetStarted(int id) {
		menu.findViewById(id).performClick();
		// getNextStartedActivity also takes the intent off the queue, so each click is checked
		// against the screen it alone started.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	private MediaPlayer music() {
		return ReflectionHelpers.getField(menu, "music");
	}

	private int image(int id) {
		return shadowOf(menu.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void buttonsOpenTheirScreensAndHelpKeepsTheMusic() {
		assertEquals(WorldsMenuActivity.class.getName(), clickAndGetStarted(R.id.IMAGE_BUTTON_play));
		assertEquals(ExtraWorldsMenuActivity.class.getName(), clickAndGetStarted(R.id.IMAGE_BUTTON_extra));

		MediaPlayer music = music();
		assertTrue(music.isPlaying());
		assertEquals(HelpActivity.class.getName(), clickAndGetStarted(R.id.TEXT_VIEW_pomoc));
		// Pausing and resuming on the way to help must keep the same player playing, not make a
		// new one.
		controller.pause().resume();
		assertTrue(music.isPlaying());
		assertEquals(music, music());
	}

	@Test
	public void togglesFlipTheStoredFlagsAndTheirImages() {
		DataBase db = new DataBase(menu);
		assertEquals(R.drawable.sound1, image(R.id.IMAGE_BUTTON_main_sound));
		assertEquals(R.drawable.vibra1, image(R.id.IMAGE_BUTTON_main_vibration));

		menu.findViewById(R.id.IMAGE_BUTTON_main_sound).performClick();
		menu.findViewById(R.id.IMAGE_BUTTON_main_vibration).performClick();
		db.open();
		assertFalse(db.getSoundState());
		assertFalse(db.getVibraState());
		assertTrue(db.getMelodyState());
		db.close();
		assertEquals(R.drawable.sound0, image(R.id.IMAGE_BUTTON_main_sound));
		assertEquals(R.drawable.vibra0, image(R.id.IMAGE_BUTTON_main_vibration));

		MediaPlayer music = music();
		menu.findViewById(R.id.IMAGE_BUTTON_main_melody).performClick();
		db.open();
		assertFalse(db.getMelodyState());
		db.close();
		assertEquals(R.drawable.music0, image(R.id.IMAGE_BUTTON_main_melody));
		// Turning the melody off releases the player, which leaves it in the END state, and clears
		// the field. Turning it on again makes a new player that plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertNull(music());

		menu.findViewById(R.id.IMAGE_BUTTON_main_melody).performClick();
		assertEquals(R.drawable.music1, image(R.id.IMAGE_BUTTON_main_melody));
		assertTrue(music().isPlaying());

		// The stored flags outlive the activity.
		controller.pause().stop().destroy();
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The new menu reads sound still off and melody back on, from the database.
		assertEquals(R.drawable.sound0, image(R.id.IMAGE_BUTTON_main_sound));
		assertEquals(R.drawable.music1, image(R.id.IMAGE_BUTTON_main_melody));
	}

	@Test
	public void backAsksBeforeLeaving() {
		// The back key is consumed and opens the exit question. The negative button only closes
		// it, and the positive one finishes the menu.
		assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(menu.getString(R.string.ON_EXIT), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void helpShowsHowToPlayAndGoesBack() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		android.widget.TextView text = help.findViewById(R.id.TEXTVIEW_pomoc);
		assertTrue(text.isShown());
		assertEquals(help.getString(R.string.POMOC), text.getText().toString());
		help.findViewById(R.id.BUTTON_help_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuCanvasScrollsTheGroundAndWalksTheBullOnceSized() throws InterruptedException {
		MenuCanvas canvas = menu.findViewById(R.id.menuCanvas);
		Actor bull = ReflectionHelpers.getField(canvas, "bull");
		// Before the surface is sized, an update does not scroll.
		canvas.upDate();
		assertEquals(0f, (float) ReflectionHelpers.getField(canvas, "scroll_X"), 0f);

		// A 480 x 320 surface gives 32 px tiles, and the bull is two tiles wide.
		shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 320);
		assertEquals(32, canvas.TILE_DIMENS);
		assertEquals(64, bull.getTileWidth());
		for (int i = 0; i < 4; i++)
			canvas.upDate();
		// Each update scrolls 3.2 px, a tenth of a tile, so four give 12.8. By then the bull has
		// stepped once, to frame 1.
		assertEquals(4 * 3.2f, (float) ReflectionHelpers.getField(canvas, "scroll_X"), 0.01f);
		assertEquals(1, bull.getFrame());
		for (int i = 0; i < 12; i++)
			canvas.upDate();
		// The ground wraps every tile, the walk every four frames.
		assertEquals(16 * 3.2f - 32, (float) ReflectionHelpers.getField(canvas, "scroll_X"), 0.01f);
		assertEquals(0, bull.getFrame());

		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		canvas.render(new Canvas(screen), 0f);
		// Each pixel is compared with a known colour of the drawable named in its message.
		assertEquals("sky of bg1", 0xFF81D4FA, screen.getPixel(5, 5));
		assertEquals("tile 0 of tiles1", 0xFF6D4C41, screen.getPixel(5, 310));
		assertEquals("the bull's first frame", 0xFF6D4C41, screen.getPixel(240, 256));

		// The cow keeps its frames' shape, also at its sheet's own size (64 px tiles).
		shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(0, 960, 640);
		// At 960 x 640 the tiles are 64 px, the cow sheet's own size, so the drawn pixel must
		// equal the decoded resource pixel exactly.
		CowMenu cow = new CowMenu(canvas);
		cow.surfaceChanged(960, 640);
		assertEquals(64f, cow.height(), 0f);
		cow.render(new Canvas(screen), 0f);
		assertEquals(BitmapFactory.decodeResource(menu.getResources(), R.drawable.cow).getPixel(20, 20), screen.getPixel(20, 20));
		assertTrue("the drawing thread ends", GameRun.destroyedAtOnce(canvas));
	}
}

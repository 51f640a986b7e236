package pl.pelnofen.bullrush;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Opens a board as the worlds menu does, sizes its surface and plays it tick by tick, an update and
 * a frame each, as the game loop does.
 */
final class GameRun {

	/**
	 * Surface size every test assumes; TILE is the tile size the board gets from the 480 px
	 * height.
	 */
	static final int WIDTH = 800, HEIGHT = 480, TILE = 48;

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final Scena scena;
	final Board board;
	final Sheep bull;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));

	GameRun(int world, int boardNumber, boolean extra) {
		// Robolectric's fake player needs media info for each source; every source gets a 400 ms
		// clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra(WorldsMenuActivity.WORLD, world)
				.putExtra(WorldsMenuActivity.BOARD, boardNumber)
				.putExtra(WorldsMenuActivity.EXTRA, extra);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		scena = activity.findViewById(R.id.scena);
		// Sizes the game to 800 x 480 before the board and the bull are read.
		shadowOf(scena).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		board = scena.getBoard();
		bull = scena.getSheep();
	}

	/**
	 * Creates the view's surface and destroys it at once, as a screen left as it opens, a few times
	 * over since the new thread may win the race once; true if that returned.
	 */
	static boolean destroyedAtOnce(SurfaceView view) throws InterruptedException {
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		// Runs on its own thread so a hang shows as a timeout instead of blocking the test.
		Thread screen = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				callback.surfaceCreated(view.getHolder());
				callback.surfaceDestroyed(view.getHolder());
			}
		});
		screen.start();
		// Gives up after 5 s; a thread still alive means a create and destroy pair hung.
		screen.join(5000);
		return !screen.isAlive();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	int image(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			scena.upDate();
			// Renders each tick as the loop does, into an off-screen 800 x 480 bitmap.
			scena.render(canvas, 0f);
		}
	}

	/** Ticks until the round is over, then lets the game-over screen be posted. */
	void playOut() {
		// Capped at 2000 ticks so a round that never ends fails instead of hanging.
		for (int i = 0; i < 2000 && scena.PLAY; i++)
			tick(1);
		// The game-over screen is posted to the main looper, so it shows only after idling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks until the bull's front is within a tile of the given column. */
	void runTo(int column) {
		// Capped at 1000 ticks in case the bull never gets there.
		for (int i = 0; i < 1000 && bull.getCollisionRectF().right < board.tileToPixel(column) - TILE; i++)
			tick(1);
	}

	void touch(int action, float x, float y) {
		scena.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the sky, where no tile takes the touch. */
	void tapSky() {
		tap(WIDTH / 2f, 5);
	}

	/** Taps a tile of the board where it shows on the screen. */
	void tapTile(int column, int row) {
		// Board pixels minus the scroll give screen pixels; + 5 lands inside the tile, not on its
		// edge.
		tap(board.tileToPixel(column) + 5 - board.OFFSET_X, board.tileToPixel(row) + 5);
	}
}

/*
 * Runs the game loop for a SurfaceView on its own thread. surfaceCreated starts the thread and
 * surfaceDestroyed stops it and joins it. run calls upDate at a fixed 25 ticks per second and
 * draws as often as the loop allows, passing render the fraction of the current tick that has
 * elapsed. Subclasses override upDate and render; the base render only draws an FPS counter.
 * initSurface must be called first, or the callbacks that start the thread never fire.
 */
package pl.pelnofen.bullrush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameCanvas extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private static final int FPS_COUNT = 10;
	/**
	 * One tick is 1000000000 / 25 = 40000000 ns, which is 40 ms.
	 */
	public static final int TICKS_PER_SECOND = 25;

	private static final String DEBUG = "GAME_CANVAS";

	private GameActivity gameActivity;
	public SurfaceHolder HOLDER;
	private Thread thread = null;
	/**
	 * Volatile, so the loop thread sees the false written by surfaceDestroyed on another thread.
	 */
	private volatile boolean running = false;
	private final Paint fpsPaint = new Paint();
	private int fps = 0;
	private int width;
	private int height;

	public GameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(DEBUG, "INIT");
		setFocusable(true);
		setEnabled(true);
		setClickable(true);
		fpsPaint.setColor(0xFFFFFFFF);
		fpsPaint.setTextSize(19f);
	}

	public void initSurface() {
		// HOLDER stays null until this runs. draw synchronizes on it, which is fine because the
		// loop is started only through the callback registered here.
		HOLDER = getHolder();
		HOLDER.addCallback(this);
	}

	public void setGameActivity(GameActivity activity) {
		gameActivity = activity;
	}

	public GameActivity getGameActivity() {
		return gameActivity;
	}

	public void render(Canvas canvas, float interpolation) {
		// Draws the counter 10 px in from the bottom-left corner, using the height from the last
		// surfaceChanged.
		canvas.drawText("FPS: " + fps, 10, height - 10, fpsPaint);
	}

	public void upDate() {}

	public final int getSurfaceWidth() {
		return width;
	}

	public final int getSurfaceHeight() {
		return height;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int newWidth,
			int newHeight) {
		Log.d(DEBUG, "surfaceCHANGED x " + newWidth + " y " + newHeight);
		width = newWidth;
		height = newHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(DEBUG, "surfaceCREATED");
		// Only one loop thread runs at a time. surfaceDestroyed clears the field so the next
		// surface starts a new thread. running is set before the start, so a surfaceDestroyed that
		// comes before the thread runs still stops it.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(DEBUG, "surfaceDESTROYED");
		if (thread != null) {
			// Blocks until the loop exits, so nothing draws after the surface is gone. An
			// interrupted join is simply retried.
			running = false;
			boolean retry = true;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {}
			}
			thread = null;
		}
	}

	private void draw(float interpolation) {
		synchronized (HOLDER) {
			Canvas c = null;
			try {
				// Exceptions from locking or rendering are swallowed. The canvas is posted only if
				// one was actually locked.
				c = HOLDER.lockCanvas(null);
				render(c, interpolation);
			} catch (Exception e) {
			} finally {
				if (c != null) {
					HOLDER.unlockCanvasAndPost(c);
				}
			}
		}
	}

	@Override
	public void run() {

		long next_game_tick = System.nanoTime();
		long fpsTime = System.nanoTime();
		int frameCount = 0;

		while (running) {

			int loops = 0;

			long time = System.nanoTime();
			// If the loop is behind, it catches up with at most 5 updates before drawing. After a
			// 400 ms stall (10 ticks), 5 run now and the remaining 5 run in later passes.
			while (time > next_game_tick && loops < 5) {
				upDate();
				next_game_tick += 1000000000 / TICKS_PER_SECOND;

				loops++;
			}

			// Gives the part of the tick elapsed since the last update. If the next tick is 30 ms
			// away, the result is (40 - 30) / 40 = 0.25. While the loop is still catching up, the
			// value can exceed 1.
			float interpolation = (float) (System.nanoTime()
					+ (1000000000 / TICKS_PER_SECOND) - next_game_tick)
					/ (float) (1000000000 / TICKS_PER_SECOND);

			draw(interpolation);

			try {
				Thread.sleep(10);
			} catch (Exception ee) {
			}

			if ((System.nanoTime() - fpsTime) >= 1000000000) {
				// The + 1 counts the frame that closes the one-second window. For example, 59
				// earlier frames give an fps of 60.
				fps = frameCount + 1;
				frameCount = 0;
				fpsTime = System.nanoTime();
			} else {
				frameCount++;
			}

		}

	}

}

/*
 * Animates the menu backdrop on a SurfaceView from its own thread: a still background, a
 * half-height layer scrolling at one third of ground speed, a row of ground tiles and a BullMenu
 * actor. surfaceChanged sizes everything from the surface height and clears init; surfaceCreated
 * starts the loop thread; surfaceDestroyed stops and joins it, then recycles the bitmaps. run uses
 * a fixed-step loop in which upDate advances state in 40 ms ticks. render gets an interpolation
 * fraction that smooths positions between ticks.
 */
package pl.pelnofen.bullrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MenuCanvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
		
	private static final String DEBUG = "MAIN_MENU_CANVAS";
 
	/**
	 * 25 ticks per second is the 40,000,000 ns step used in run.
	 */
	public static final int TICKS_PER_SECOND = 25;
	
	private Thread thread = null;
	/**
	 * Volatile so the loop thread sees the false written by surfaceDestroyed.
	 */
	private volatile boolean running = false;
	private int height, width;
	/**
	 * AUTO_SCROLL is the ground movement in pixels per tick; scroll_X is the offset within one
	 * tile.
	 */
	private float AUTO_SCROLL, scroll_X = 0;
	private Bitmap background, background2;
	private Actor bull;
	public SurfaceHolder HOLDER;
	private MainMenuActivity mainMenuActivity;
	
	public MenuCanvas(final Context context, final AttributeSet attrs) {		
		super(context, attrs);
		setFocusable(true);
		setEnabled(true);
		setClickable(true);

		/** OBJEKTY **/
		bull = new BullMenu(this);
 
		/** UCHWYT **/
		HOLDER = getHolder();
		HOLDER.addCallback(this);
	}
	
	public void setMainMenuActivity(final MainMenuActivity main) {
		mainMenuActivity = main;
	}
	
	public MainMenuActivity getMainMenuActivity() {
		return mainMenuActivity;
	}
	
	public int TILE_DIMENS = 0; // wysokosc kwadratu trawy
	/**
	 * Stays true until surfaceChanged, so upDate does nothing before sizes and bitmaps exist.
	 */
	private boolean init = true;
	private float bgb_xpos = 0;	
	private Sprite sprite;
 
	/** RYSOWANIE **/
	public void render(final Canvas canvas, final float interpolation) {		
		canvas.drawBitmap(background, 0, 0, null);
		// Two copies placed one width apart, with bgb_xpos wrapped modulo width, cover the screen;
		// for width 800 and bgb_xpos 300 they sit at -300 and 500.
		canvas.drawBitmap(background2, -bgb_xpos - (AUTO_SCROLL / 3) * interpolation, height - background2.getHeight(), null);
		canvas.drawBitmap(background2, -bgb_xpos - (AUTO_SCROLL / 3) * interpolation + width, height - background2.getHeight(), null);		
		// Starts at or left of 0 and steps one tile until past the right edge; with 48 px tiles
		// and offset 12, x is -12, 36, 84 and so on.
		for (float x = -(scroll_X + AUTO_SCROLL * interpolation); x < width; x += TILE_DIMENS) {
			sprite.offsetTo(x, height - TILE_DIMENS);
			sprite.draw(canvas, null);
		}
		bull.render(canvas, interpolation);
	}
 
	/** AKTUALIZACJA **/
	public void upDate() {
		if (!init) {
			bgb_xpos += AUTO_SCROLL / 3;
			bgb_xpos %= width;		
			scroll_X += AUTO_SCROLL;
			// Keeps scroll_X in [0, TILE_DIMENS), so the tile row never starts more than one tile
			// off screen.
			if (scroll_X >= TILE_DIMENS)
				scroll_X %= TILE_DIMENS;
			bull.upDate();
		}
	}
 
	/** POBIERANIE PARAMETROW OKNA **/
	public final int getSurfaceWidth() { return width; }
	public final int getSurfaceHeight() { return height; }
	
	/** ZMIANY W OKNIE **/
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width_, final int height_) {
		Log.d(DEBUG,"surfaceCHANGED x " + width_ + " y " + height_);		
		width = width_;
		height = height_;
		
		// For a height of 480 this gives 48 px tiles, a 384x192 tile sheet and an AUTO_SCROLL of
		// 4.8 px per tick.
		TILE_DIMENS = height / 10;
		final Bitmap playFieldSurface = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tiles1), TILE_DIMENS * 8, TILE_DIMENS * 4, true);
		sprite = new Sprite(playFieldSurface, TILE_DIMENS, TILE_DIMENS);
		sprite.set(0, 0, TILE_DIMENS, TILE_DIMENS);
		sprite.setFrame(0);
 
		AUTO_SCROLL = TILE_DIMENS / 10f;
 
		bull.surfaceChanged(width_, height_);
		// Centres the actor horizontally and stands it on top of the tile row.
		bull.setPosXY(width_ / 2 - bull.width() / 2f, height - TILE_DIMENS - bull.height());
 
		background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg1), width_, height_, true);		
		background2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bgb1), width, height  / 2, true);
		init = false;
		System.gc();
	}
 
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.d(DEBUG,"surfaceCREATED");
		if (thread == null) {
			// Set before the start, so a surfaceDestroyed that comes before the thread runs stops it.
			running = true;
			thread = new Thread(this);			
			thread.start();
		}
	}
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Log.d(DEBUG,"surfaceDESTROYED");
		if (thread != null) {
			boolean retry = true;
			// The loop is stopped and joined before the bitmaps below are recycled; an interrupt
			// just retries the join.
			running = false;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (final InterruptedException e) {}
			}
			thread = null;
		}		
		background.recycle();
		background2.recycle();
		sprite.getBitmap().recycle();
		bull.getBitmap().recycle();
	}
 
	@SuppressWarnings("unused")
	private void draw(final float interpolation) {		
		synchronized (HOLDER) {
			Canvas c = null;
			try {
				c = HOLDER.lockCanvas(null);
				render(c, interpolation);				
			} catch(final Exception e) {
			} finally {
				// Errors from locking or rendering are swallowed, and only a canvas that was
				// actually locked is posted.
				if (c != null)
					HOLDER.unlockCanvasAndPost(c);
			}
		}		
	}
	
	@SuppressWarnings("unused")
	@Override
	public void run() {
		long next_game_tick = System.nanoTime();
		int loops;
		while (running) {
			loops = 0;			
			// Catches up until game time passes real time, but runs at most 5 updates per frame so
			// a slow frame cannot stall drawing.
			while ( System.nanoTime() > next_game_tick && loops < 5) {
				upDate();
				next_game_tick += 40000000;
				loops++;
			}
			// Gives the fraction of the next tick already elapsed; with the next tick 10 ms ahead,
			// (40 - 10) / 40 = 0.75.
			final float interpolation = (float) (System.nanoTime() + 40000000 - next_game_tick) / (float) (40000000);
			draw(interpolation);
			try {
				Thread.sleep(10);				
			} catch ( final Exception e) {}
		}		
	}
}

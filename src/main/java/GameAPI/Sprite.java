package GameAPI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Sprite extends LayerAbstract {

	private final Bitmap bitmap;
	private final Point[] framePoints;
	private final Rect clipRect;
	private int currentFrame;
	private int[] sequence;
	private final int width;
	private final int height;
	private boolean loop = false;

	/**
	 * Tworzy nowy sprite
	 * 
	 * @param file
	 *            obiekt Bitmap z zawartymi klatkami animacji
	 * @param width
	 *            szer. jednej klatki
	 * @param height
	 *            wys. jednej klatki
	 */
	public Sprite(Bitmap file, int width, int height) {
		// The bitmap holds every animation frame laid out on a grid of width x height cells.
		bitmap = file;
		this.width = width;
		this.height = height;
		framePoints = loadSpriteFrames(bitmap, this.width, this.height);
		// Source window of one frame. draw moves it to the current frame's origin each time.
		this.clipRect = new Rect(0, 0, width, height);
		int s = this.framePoints.length;
		// The default sequence plays frames in grid order: 0, 1, 2 and so on.
		sequence = new int[s];
		for (int i = 0; i < s; i++) {
			sequence[i] = i;
		}
		// The layer starts at (0,0) with the size of one frame.
		layerRect.set(clipRect);
	}

	@Override
	public void draw(Canvas c, Paint p) {
		Point point = framePoints[sequence[currentFrame]];
		// Selects the current cell of the bitmap, which is then drawn scaled into layerRect.
		clipRect.offsetTo(point.x, point.y);
		c.drawBitmap(bitmap, clipRect, layerRect, p);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Zwraca aktualnie dostepna klatke w sekwencji
	 * 
	 */
	public int getCurrentFrame() {
		return currentFrame;
	}

	/**
	 * Zwraca numer klatki do wyswietlenia
	 * 
	 */
	public int getSequenceCurrentFrame() {
		return sequence[currentFrame];
	}

	/**
	 * Ustawia sekwencje(kolejnosc) wyswietlania klatek
	 * 
	 * @param sequence
	 *            tablica intow okreslajaca kolejnosc wystapie klatek
	 */
	public void setSequence(int[] sequence) {
		// The array is kept as given, not copied, and playback restarts from its first entry.
		this.sequence = sequence;
		currentFrame = 0;
	}

	/**
	 * Przechodzi do poprzedniej klatki
	 */
	public void beforeFrame() {
		if (currentFrame <= 0) {
			// Always wraps to the sequence's last entry, whether or not looping is on. Max keeps the
			// index at 0 when the sequence is empty.
			currentFrame = Math.max(0, sequence.length - 1);
		} else {
			currentFrame--;
		}
	}

	/**
	 * Przechopdzi do nastepnej klatki
	 */
	public void nextFrame() {
		// Without looping, the sprite stays on the sequence's last entry.
		if (currentFrame + 1 >= sequence.length) {

			if (loop)
				currentFrame = 0;
		} else {
			currentFrame++;
		}
	}

	/**
	 * Ustawia aktualnie wykorzytywana klatke
	 * 
	 * @param index
	 *            numer klatki do ustawienia (0..liczba klatek -1)
	 */
	public void setFrame(int index) {
		if (index < 0 || index >= framePoints.length)
			throw new IndexOutOfBoundsException("setFrame " + index + " (0.." + framePoints.length + ")");
		currentFrame = index;
	}

	/**
	 * Zwraca liczbe klatek
	 */
	public int getCount() {
		return framePoints.length;
	}

	/**
	 * Ustawia czy ma byc zapetlana sekwencja
	 * 
	 * @param loop
	 *            czy sekwencja ma byc zapetlana
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Okresla czy sekwencja jest zapetlana
	 */
	public boolean isLooping() {
		return loop;
	}

	/**
	 * Wczytuje bitmape z liniami uwzgledniajac itp. ...
	 * 
	 * @param bm
	 *            - Bitmap
	 * @param width
	 *            szerokosc pojedynczej klatki
	 * @param height
	 *            ysokosc pojedynczej klatki
	 * @return polozenia kolejnych klatek w bitmapie
	 */
	private static final Point[] loadSpriteFrames(Bitmap bm, final int width, final int height) {
		Vector<Point> v = new Vector<Point>();
		final int wi = bm.getWidth();
		final int he = bm.getHeight();

		// Cells are read row by row, left to right. A 64x32 bitmap with 32x32 frames gives (0,0)
		// and then (32,0). A leftover strip narrower than one frame still counts as a cell.
		for (int y = 0; y < he; y += height) {
			for (int x = 0; x < wi; x += width) {
				v.add(new Point(x, y));
			}
		}
		Point[] points = new Point[v.size()];
		v.copyInto(points);
		return points;
	}

	@Override
	public String toString() {
		return super.toString() + "\n" + "current frame..." + this.currentFrame + "\n" + "frames.........." + this.getCount() + "\n";
	}

	protected static final class Point {
		public final int x, y;

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

}

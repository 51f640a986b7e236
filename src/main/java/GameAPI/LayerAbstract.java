package GameAPI;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class LayerAbstract {

	/**
	 * Placement and size of the layer on the board, in board coordinates. Subclasses draw into
	 * this rectangle, so changing it moves or scales what is drawn.
	 */
	protected final RectF layerRect = new RectF();

	protected LayerAbstract() {
	}

	/**
	 * Returns the live rectangle rather than a copy, so changes made by the caller move the layer.
	 */
	public final RectF getLayerRect() {
		return layerRect;
	}

	/**
	 * Ustawia polozenie warstwy na planszy
	 * 
	 * @param nX
	 *            nowa wsp. x lewase krawedzi
	 * @param nY
	 *            nowa wsp. y gornej krawedzi
	 */
	public void setPosition(float nX, float nY) {
		// Moves the top-left corner and keeps the current width and height.
		layerRect.offsetTo(nX, nY);
	}

	/**
	 * Przesuwa warstwe o podana wartosc w pionie i poziomie
	 * 
	 * @param wX
	 *            przesuniecie w poziomie
	 * @param wY
	 *            przesuniecie w pionie
	 */
	public void move(float wX, float wY) {
		layerRect.offset(wX, wY);
	}

	/**
	 * Sprawdza czy warstwa lezy w calosci wewnatrz podanego pola
	 * 
	 * @param pole2
	 *            pole z ktorym sprawdzamy
	 */
	public boolean isInside(RectF pole2) {
		// True only when the whole layer lies within the given rectangle. Partial overlap returns
		// false.
		return pole2.contains(layerRect);
	}

	public boolean isContains(int x, int y) {
		return layerRect.contains(x, y);
	}

	@Override
	public String toString() {
		return "Pole..........." + layerRect.toString();
	}

	public abstract void draw(Canvas c, Paint p);

}

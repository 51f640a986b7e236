/*
 * Draws a single Board.TILE_STOKROTKA frame from Scena's shared tiles bitmap. Each update shifts
 * it left by the board's OFFSET_X, and it deactivates itself once its collision rectangle is
 * entirely above the top edge.
 */
package pl.pelnofen.bullrush;

import android.graphics.Canvas;

import pl.pelnofen.bullrush.tile.ObjectBitmap;

public class Lisc extends Actor {

	private final Scena scena;

	public Lisc(Scena scene) {
		scena = scene;
	}

	@Override
	public void upDate() {
		super.upDate();
		offsetTo(getPosX() - scena.getBoard().OFFSET_X, getPosY());
		if (getCollisionRectF().bottom < 0)
			setActive(false);
	}

	@Override
	public void render(Canvas canvas, float interpolation) {
		draw(canvas, null);
	}

	@Override
	public void surfaceChanged(int width, int height) {
		ObjectBitmap temp = scena.getGraph().get(Scena.BITMAP_TILES);
		// If the tiles bitmap is not loaded yet, no bitmap is set.
		if (temp != null) {
			setBitmap(temp.bitmap, scena.getBoard().TILE_DIMENS,
					scena.getBoard().TILE_DIMENS);
			setFrame(Board.TILE_STOKROTKA);
		}
	}

	@Override
	public void recycle() {}

}

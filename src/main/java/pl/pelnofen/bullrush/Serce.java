/*
 * A heart actor drawn from the tile sheet. It scrolls with the board's OFFSET_X each update and
 * deactivates once it has moved entirely above the screen, so Scena then removes it.
 */
package pl.pelnofen.bullrush;

import android.graphics.Canvas;

import pl.pelnofen.bullrush.tile.ObjectBitmap;

public class Serce extends Actor {
	
	private final Scena scena;
	
	public Serce(Scena scena){
		super();
		this.scena = scena;
	}
		
	@Override
	public void upDate() {
		super.upDate();
		offsetTo(getPosX() - scena.getBoard().OFFSET_X, getPosY());
		// A bottom below 0 means the heart is fully above the top edge.
		if(getCollisionRectF().bottom < 0){
			setActive(false);
		}
	}
	
	@Override
	public void render(Canvas canvas, float interpolation) {
		draw(canvas, null);
	}
	
	@Override
	public void surfaceChanged(int width, int height) {
		ObjectBitmap temp = scena.getGraph().get(Scena.BITMAP_TILES);
		if(temp != null){
			setBitmap(temp.bitmap, scena.getBoard().TILE_DIMENS, scena.getBoard().TILE_DIMENS);
			setFrame(Board.TILE_SERCE);
		}
	}
	
	@Override
	public void recycle() {
		
	}
}

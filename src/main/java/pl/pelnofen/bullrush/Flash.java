/*
 * A short-lived animated effect that scrolls with the board and plays its frames once. Each upDate
 * shifts it left by the board's OFFSET_X, and every fourth call advances one frame. On the last
 * frame, or once left is below zero, it deactivates itself instead.
 */
package pl.pelnofen.bullrush;

import android.graphics.Canvas;

import pl.pelnofen.bullrush.tile.ObjectBitmap;

public class Flash extends Actor {

	private int walkCount = 0;
	private final Scena scena;
	
	public Flash(Scena scena) {
		super();
		this.scena = scena;
	}
	
	@Override
	public void upDate() {
		super.upDate();
		offsetTo(getPosX()-scena.getBoard().OFFSET_X, getPosY());
		if ((++walkCount % 4) == 0) {
			if (getFrame() != getFramesCount()-1 && !(left < 0x00)) {
				nextFrame();
				walkCount = 0;
			} else {
				setActive(false);
			}
		}
	}
	
	@Override
	public void render(Canvas canvas, float alpha) {
		super.draw(canvas, null);
	}

	@Override
	public void recycle() {}

	@Override
	public void surfaceChanged(int width, int height) {
		ObjectBitmap flash = scena.getGraph().get(Scena.BITMAP_FLASH);
		if ( flash != null) {
			// Sizes the shared flash bitmap to a strip six tiles wide and one tall, and cuts it
			// into one-tile frames.
			flash.set(scena.getBoard().TILE_DIMENS*6, scena.getBoard().TILE_DIMENS, false);
			setBitmap(flash.bitmap, scena.getBoard().TILE_DIMENS, scena.getBoard().TILE_DIMENS);
		}
	}

}

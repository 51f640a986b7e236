/*
 * Animated sprite cut from a sheet bitmap. The RectF itself is the draw destination, while
 * posX/posY and the collision box track the logical position. setBitmap splits the bitmap into
 * tile-sized frames, and setFrame/nextFrame move a source clip rectangle over it. move and the
 * position setters shift only posX/posY and the collision box, so callers place the RectF
 * themselves before draw.
 */
package pl.pelnofen.bullrush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Sprite extends RectF{
	
	private Bitmap bitmap;
	
	private int TILE_WIDTH = 1;
	private int TILE_HEIGHT = 1;
	
	private Rect clipRect;
	private int TILE_WIDTH_COUNT;
	private int TILE_HEIGHT_COUNT;
	private RectF collisionRect;
	private int frameSequenceIndex = 0;
	private int[] sequence;
	private float posX=0,posY=0;
	private int frame;
	
	public Sprite() {
		super();
		super.set(0, 0,
				 TILE_WIDTH,
				 TILE_HEIGHT);	
		clipRect = new Rect(0, 0, TILE_WIDTH, TILE_HEIGHT);
		TILE_WIDTH_COUNT = 0;
		TILE_HEIGHT_COUNT = 0;     
		collisionRect = new RectF(this);
		frame = 0;
		int size = getFramesCount();
        sequence = new int[size];
        for(int i=0; i<size; i++) {
        	sequence[i] = i;
        }	
	}
		
	public Sprite(Bitmap bitmap, int tileWidth, int tileHeight) {
		super();
		setBitmap(bitmap, tileWidth, tileHeight);
		
	}	
	
	/**
	 * A null bitmap or an unchanged bitmap and size is ignored; otherwise the frame resets to 0
	 * and the sequence to every frame in order.
	 */
	public void setBitmap(Bitmap bitmap, int tileWidth, int tileHeight) { 
        if (bitmap != null ) {
        	if (bitmap != this.bitmap || tileWidth != TILE_WIDTH || tileHeight != TILE_HEIGHT) {
		        this.bitmap = bitmap;
		        this.TILE_WIDTH = tileWidth;
		        this.TILE_HEIGHT = tileHeight;
		        super.set(posX, posY,
						 posX + TILE_WIDTH,
						 posY + TILE_HEIGHT);
		        clipRect = new Rect(0, 0, TILE_WIDTH, TILE_HEIGHT);
		        
		        //the last half tiles 
		        TILE_WIDTH_COUNT = (bitmap.getWidth() / TILE_WIDTH) + (bitmap.getWidth() % TILE_WIDTH != 0 ? 1 : 0);
		        // Same rounding up as for width: a 70-px-high sheet with 32-px tiles gives 3 rows.
		        TILE_HEIGHT_COUNT = (bitmap.getHeight() / TILE_HEIGHT) + (bitmap.getHeight() % TILE_HEIGHT != 0 ? 1 : 0);
		
		        // The collision box starts as the whole frame at posX/posY; setCollisionRectF
		        // narrows it.
		        collisionRect = new RectF(this);
		        frame = 0;
        
		        int size = getFramesCount();
		        sequence = new int[size];
		        for(int i=0; i<size; i++) {
		        	sequence[i] = i;
		        }
        	}
        }
	}
			
	public void draw(Canvas canvas , Paint paint) {
		canvas.drawBitmap(bitmap, clipRect, this, paint);
	}	
	
	public final float getPosX () {
		return posX;
	}
	
	public final float getPosY () {
		return posY;
	}
	
	/**
	 * Goes through move so the collision box stays in step.
	 */
	public final void setPosX (float x) {
		move(x - posX, 0);
	}

	public final void setPosY (float y) {
		move(0, y - posY);
	}
	
	public final void setPosXY (float x, float y) {
		move(x - posX, y - posY);
	}

	public final void move(float dx, float dy) {
		posX += dx;
		posY += dy;
		collisionRect.offset(dx, dy);
	}
	
	public final int getTileWidth() {
		return TILE_WIDTH;
	}

	public final int getTileHeight() {
		return TILE_HEIGHT;
	}	
	
	/**
	 * Frames are numbered row by row: with 4 columns, frame 6 clips column 2 of row 1. A bitmap
	 * must be set first so the column count is non-zero.
	 */
	public final void setFrame(int frame) {
		clipRect.offsetTo(((frame) % TILE_WIDTH_COUNT) * TILE_WIDTH,			//obrazek
						  ((frame) / TILE_WIDTH_COUNT) * TILE_HEIGHT);
		this.frame = frame;
	}
	
	public final int getFrame() {
		return frame;
	}	
	
	public final Bitmap getBitmap() {
		return bitmap;
	}
	
	public final int getFramesCount() {
		return TILE_WIDTH_COUNT * TILE_HEIGHT_COUNT;
	}	
	
	/**
	 * Offsets are relative to the current posX/posY; later moves carry the box along.
	 */
	public void setCollisionRectF(float x, float y, float width, float height) {
		collisionRect.set(posX + x, posY + y, posX + x + width, posY + y + height);	
	}
	
	public RectF getCollisionRectF() {
		return collisionRect;
	}
	
	/**
	 * Stores the array itself and keeps frameSequenceIndex, which nextFrame wraps to 0 if it runs
	 * past the new length.
	 */
	public void setSequence(int[] sequence) {
		this.sequence = sequence;
	}
	public int[] getSequence() {
		return sequence;
	}
	
	/**
	 * Wraps at the end: with {0,1,2,3} at index 3 the next frame is 0.
	 */
	public final void nextFrame() {
		frameSequenceIndex++;
		if (frameSequenceIndex >= sequence.length) {
			frameSequenceIndex = 0;
		}
		setFrame(sequence[frameSequenceIndex]);
	}
	
	public final void beforFrame() {
		frameSequenceIndex--;
		if(frameSequenceIndex < 0) {
			frameSequenceIndex = sequence.length-1;
		}
		setFrame(sequence[frameSequenceIndex]);
	}	

}

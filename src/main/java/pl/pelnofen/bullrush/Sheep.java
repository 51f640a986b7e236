/*
 * Drives a character across a scrolling tile board. Each tick, upDate runs a state machine keyed
 * on action. In the walk state it sets horizontal speed from the board scroll, integrates vertical
 * speed under gravity and snaps against tiles probed one step ahead. It also collects bonus tiles
 * and ends the walk when the sheep touches the cow actor or leaves the screen. touchPressed starts
 * jumps or flight. surfaceChanged must run before updating, because it sizes the bitmap and
 * collision box and derives the jump speed Vo and the time step INTERVAL; reset restores run state
 * but keeps the sounds and flash pool made in the constructor.
 */
package pl.pelnofen.bullrush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Vector;

import pl.pelnofen.bullrush.tile.ObjectBitmap;

public class Sheep extends Actor{
	//stany
	public static final int BULL_WALK = 0;
	/**
	 * Values of action. upDate acts only on WALK, HAPPY and TRANSPARENT, so in DEAD or WIN the
	 * sheep no longer moves.
	 */
	public static final int BULL_HAPPY = 1;
	public static final int BULL_DEAD = 2;
	public static final int BULL_TRANSPARENT = 3;
	public static final int BULL_WIN = 4;
	
	/**
	 * Added to V each tick, scaled by INTERVAL, and doubled while fatBull is set.
	 */
	private static final float G  = 9.81f;
	
	/**
	 * Tile score is earned per TILE_DIMENS pixels travelled, pickup score per pickup handed over
	 * at the end, and things score per bonus tile touched.
	 */
	public static final int	 SCORE_TILE = 10; 
	public static final int  SCORE_PICK_UP = 50; 
	public static final int  SCORE_THINGS = 50; 
	
	/**
	 * Pickup count snapshot taken when the sheep meets the cow.
	 */
	public int TOTAL_PICKUP;
	/**
	 * Frame indices into the sprite sheet. Other code compares getSequence() to these arrays by
	 * reference, so the same instances must be passed.
	 */
	private static final int seqWalk[] = {0, 1, 2, 3}; 			//BULL_WALK
	private static final int seqJump[] = {4}; 					//BULL_WALK
	private static final int seqFalling[] = {5}; 				//BULL_WALK
	private static final int seqHappy[] = {6, 7}; 				//BULL_HAPPY
	private static final int seqFlayUp[] = {8}; 				//BULL_WALK
	private static final int seqFlayDown[] = {9}; 				//BULL_WALK

	private float INTERVAL;
	/**
	 * Size of the Flash pool reused round-robin by createFlash.
	 */
	private static final int MAX_FLASHES = 40;
	
	private float Vo; 		//predkosc startowa
	/**
	 * Each tick the pixel step is V*INTERVAL, clamped to less than a tile in upDateBullWalk.
	 */
	private float V;			//predkosc
	private int action = BULL_WALK;
	private final float ADD_SPEED = 2;
		
	/**
	 * Screen x, a sixth of the width, behind which the sheep gets ADD_SPEED on top of the scroll
	 * speed.
	 */
	private int MAX_HORIZONTAL_POINT = 0;	
	/**
	 * True while no air jump is left; a landing clears it, allowing one more jump in the air.
	 */
	private boolean isSecondJump = true;
	private boolean isOnGround = false; 
	private boolean isFlaying = false;
	/**
	 * Set while the finger is held in flight mode, giving a constant climb.
	 */
	private boolean moreFlaying = false;
	private boolean fatBull = false;			//przyspieszenie zwielokrotnione pomnozone o 2
	/**
	 * Recomputed by every checkBonus call from whether any water tile overlaps the sprite.
	 */
	private boolean tonie = false;
	public boolean NEW_HI_SCORE = false;
	
	private int walkCount=0;
	private int happyCount=0;
    
	private int pickUpLisc=0;
	private int pickUpSerce=0;
	/**
	 * Selects which pickup kind upDateBullHappy hands over next.
	 */
	private int pickUpIndex=0;
	private int score=0;
	/**
	 * Full sprite bounds in board coordinates, used for cow contact.
	 */
	private final RectF collRectFAll = new RectF();
	
	private Paint paint = new Paint();
    
	/**
	 * Makes the moo sound play once per fall behind the catch-up line.
	 */
	private boolean spycha = true;
    private float pixelCount = 0;
    /**
     * Cleared while catch-up speed applies, so that boost earns no tile score.
     */
    private boolean naliczaj = true;
    private boolean groundVibra = false;
    private boolean cowIsJump = false;
    
    private final Vector<Flash> flashes = new Vector<Flash>(MAX_FLASHES);
    private int flashIndex=0;
    
    /**
     * Surface size, forwarded to actors created by makeNewActor.
     */
    int width=1, height=1;
	
    private final Scena scena;
	private final Board board;
	
	private final Sample sampleSkok1, sampleSkok2, sampleWoda, sampleBonus, sampleMuu, sampleOddanie;
	
	/**
	 * Loads sounds and fills the flash pool; sizes come later from surfaceChanged.
	 */
	public Sheep(Scena scena) {
		this.scena = scena;
		board = scena.getBoard();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		sampleSkok1 = new Sample(scena.getContext(), "skok1.ogg", 1);
		sampleSkok2 = new Sample(scena.getContext(), "skok1.ogg", 1);
		sampleWoda = new Sample(scena.getContext(), "woda.ogg", 1);
		sampleBonus = new Sample(scena.getContext(), "zebranie.ogg", 6);
		sampleMuu = new Sample(scena.getContext(), "muu.ogg", 1);
		sampleOddanie = new Sample(scena.getContext(), "oddanie.ogg", 6);
		for (int i=0; i<MAX_FLASHES; i++){
			flashes.add(new Flash(scena));
		}
	}	
		
	/**
	 * Places the drawn rectangle at screen x by subtracting the board scroll; posX stays in board
	 * coordinates.
	 */
	public void render(Canvas canvas, float interpolation) {
		offsetTo(getPosX()-board.OFFSET_X, getPosY());
		super.render(canvas, interpolation);
		paint.setColor(Color.BLUE);
	}
		
	/**
	 * Synchronized like touchPressed, so a touch cannot change jump state in the middle of a tick.
	 */
	public synchronized void upDate() {
		switch(action) {
			case BULL_WALK:
				upDateBullWalk();
				break;
			case BULL_HAPPY:
				upDateBullHappy();
				break;
			case BULL_TRANSPARENT:
				upDateBullTransparent();
				break;
		}
	}
	
	/**
	 * After touching fire: the sheep only falls, with no tile collision, until its collision box
	 * leaves the screen left, right or bottom, which ends the run.
	 */
	private void upDateBullTransparent() {
		V += G * INTERVAL;
		setVy(Math.min(V * INTERVAL, board.TILE_DIMENS));
		if (!isOnGround && getVy()>0 && getSequence()==seqJump) {
			setSequence(seqFalling);
		}
		super.upDate();
		final RectF collRect = getCollisionRectF();
		if ((collRect.right-board.OFFSET_X < 0) || (collRect.left-board.OFFSET_X > scena.getSurfaceWidth() ) || collRect.top-board.OFFSET_Y > scena.getSurfaceHeight()) {
			action=BULL_DEAD;
			board.SCROLL_OVER = true;
		}
		offsetTo(getPosX()-board.OFFSET_X, getPosY());
	}
	
	/**
	 * Happy phase, after reaching the cow with pickups. The sheep backs off until it is just left
	 * of the cow, then hands over one pickup every 10 ticks, alternating kinds, until none remain.
	 */
	private void upDateBullHappy() {
		walkCount++;
		if (walkCount % 4 == 0) {
			nextFrame();
			walkCount = 0;
		}
		// A sheep overlapping the cow is pushed left by up to AUTO_SCROLL per tick. Example with
		// AUTO_SCROLL 3, cow.left 100: right 110 fails (104 is not < 100) and moves to 107, then
		// to 104; then 98 < 100 passes.
		if (right-2*board.AUTO_SCROLL < scena.getCow().left) {
			if (getSequence() != seqHappy) {
				setSequence(seqHappy);
			}
			// The handover counter advances only while pickups remain; once both counts are zero
			// the state becomes BULL_WIN.
			if ((pickUpLisc > 0 || pickUpSerce>0) && ( ++happyCount % 10 == 0)) {
				if (!cowIsJump) {
					scena.getCow().jump();
					cowIsJump = true;
				}
				boolean check= true;
				// Cycles pickUpIndex through 0, 1 and a reset until one pickup is emitted; the
				// enclosing condition guarantees one count is positive, so the loop ends.
				while (check) {
					switch (pickUpIndex) {
					case 0:
						if (pickUpLisc > 0) {
							makeNewActor(new Lisc(scena));
							happyCount = 0;
							addScore(SCORE_PICK_UP);
							pickUpLisc--;
							check=false;
							scena.playSounds(sampleOddanie);
						} 
						pickUpIndex++;
						break;
					case 1:
						if (pickUpSerce>0) {
							makeNewActor(new Serce(scena));
							happyCount = 0;
							addScore(SCORE_PICK_UP);
							pickUpSerce--;
							check=false;
							scena.playSounds(sampleOddanie);
						}
						pickUpIndex++;
						break;
					default:
						pickUpIndex = 0;
					}
				}
			} else if (pickUpLisc == 0 && pickUpSerce==0) {
				action = BULL_WIN;
			}
		} else {
			float dx = Math.max(scena.getCow().left-right, -board.AUTO_SCROLL);
			move(dx,0);
		}
	}
	
	/**
	 * Launches the new actor from the collision box's top-left corner with an upward kick and a
	 * random leftward x speed.
	 */
	private void makeNewActor(Actor newActor) {
		newActor.surfaceChanged(width, height);
		newActor.setPosXY(getCollisionRectF().left,getCollisionRectF().top);
		newActor.setVx(-Scena.getRandom(1, 3)*0.5f);
		newActor.setVy(-4.5f);
		scena.addActor(newActor);
	}
	
	 /**
	  * Walk tick: speeds, look-ahead tile collision, the move itself, then distance score, bonus
	  * pickup and end-of-run checks, in that order.
	  */
	 private void upDateBullWalk() {
	    	final RectF collRect = getCollisionRectF();
	    	// Falling behind the line adds catch-up speed; dropping behind half that line while on
	    	// the ground plays the moo once.
	    	if (collRect.left-board.OFFSET_X < MAX_HORIZONTAL_POINT) {
	    		setVx(board.getScrollSpeed()+ADD_SPEED);
	    		naliczaj = false;
	    		if (collRect.left-board.OFFSET_X < MAX_HORIZONTAL_POINT/2 && !spycha && isOnGround) {
	    			scena.playSounds(sampleMuu);
	    			spycha = true;
	    		}
	    	} else {
	    		setVx(board.getScrollSpeed());
	    		naliczaj = true;
	    		spycha = false;
	    	}
	        // Holding touch in flight replaces gravity with a climb of Vo/8 per tick and zeroes V,
	        // so release starts a fresh fall.
	        if (isFlaying && moreFlaying) {
	        	V = 0;
	        	setVy(-Vo/8);
	        } else {
	        	if (fatBull) {
	        		V += 2 * G * INTERVAL;
	    		} else {
	    			V += G * INTERVAL;
	    		}
	        	// A V of exactly zero leaves the previous Vy unchanged.
	        	if (V<0) {
	        		setVy(Math.max(V* INTERVAL ,-(board.TILE_DIMENS-2)));
	        	} else if (V>0) {
	        		setVy(Math.min(V* INTERVAL ,board.TILE_DIMENS-2));
	        	}
	        }

	        // In water the fall is capped at 1.5 px per tick and x speed is cut to a third.
	        if (tonie) {
	        	setVy(Math.min(getVy(), 1.5f));
	        	setVx(getVx()/3);
	        	setSequence(seqWalk);
	        }
	        if (!isOnGround && getVy()>0) {
	        	if (!tonie && isFlaying) {
	        		setSequence(seqFlayDown);
	        	} else if (!tonie) {
	        		setSequence(seqFalling);
	        	}
	        }
	        if (!tonie && moreFlaying) {
	        	setSequence(seqFlayUp);
	        }
	        //collision dir
	        if (getVx()>0) {
	        	// Probes the tile column the right edge reaches after this step; on a hit, posX is
	        	// set so the box's right edge meets the tile start.
	        	if (collVer(collRect.right+getVx(), collRect.top)) {
		        	setPosX( (board.tileToPixel(board.pixelToTile(collRect.right+getVx()))) - (collRect.right - getPosX()) );
		        	setVx(0);
		        }
	        } else if (getVx()<0) {
	        	if (collVer(collRect.left+getVx(), collRect.top)) {
	        		// This snaps the left edge of the collision box flush with the right edge of
	        		// the blocking tile, keeping the box's left inset as the right-side case does.
	        		setPosX( (board.tileToPixel(board.pixelToTile(collRect.left+getVx()))) + board.TILE_DIMENS - (collRect.left - getPosX()) );
	        		setVx(0);
	        	}
	        }
	        //collision ver
	        if (action!=BULL_TRANSPARENT) {
	        	// Only a downward hit below sets isOnGround again, so walking off a ledge starts a
	        	// fall.
	        	isOnGround = false;
		        if (getVy()>0) {
		            if (collHor(collRect.left ,collRect.bottom+getVy())) {
		        		// Landing puts the box bottom on the hit row, stops the fall and gives
		        		// back the air jump.
		        		setPosY( (board.tileToPixel(board.pixelToTile(collRect.bottom+getVy())))- (collRect.bottom - getPosY()) );
		        		setVy(0);
		        		V = 0;
		        		isOnGround = true;
		        		isSecondJump = false;
		        		setSequence(seqWalk);
		        		if (!groundVibra) {
		        			groundVibra = true;
		        			scena.makeVibration(70);
		        		}
		            } else {
		            	groundVibra = false;
		            }
		
		        } else if (getVy()<0) {
		            if (collHor(collRect.left ,collRect.top+getVy())) {
		            	// Head hit: the sprite top, which is also the collision box top, goes to
		            	// the bottom of the blocking row.
		            	setPosY( (board.tileToPixel(board.pixelToTile(collRect.top+getVy()))) + board.TILE_DIMENS );
		            	setVy(0);
		            	V = 0;
		            }
		
		        }
	        }
	       
	        super.upDate();
	       
	        // Example with 32-px tiles and 5 px per tick: after 7 ticks pixelCount is 35, 10
	        // points are added and 3 px carry over.
	        if (naliczaj) {
	        	pixelCount += getVx();
		        if (pixelCount>=board.TILE_DIMENS) {
		        	addScore(SCORE_TILE);
		        	pixelCount = pixelCount - board.TILE_DIMENS;
		        }
	        }
	        checkBonus();
	        
	        
	        // Above the top of the view, a flying sheep is held at y 0; a falling one loses its
	        // air jump.
	        if (getPosY()-board.OFFSET_Y < 0) {
	        	if (isFlaying) {
	        		setPosY(0);
	        	} else {
	        		if (getVy() > 0)
	        			isSecondJump = true;
	        	}
	        }
	       
	        //kolizja z krowa
	        collRectFAll.offsetTo(left+board.OFFSET_X, top+board.OFFSET_Y);
	        // Touching the cow on the ground ends the walk. With pickups, the high score already
	        // counts them at SCORE_PICK_UP each and the happy phase starts; without, the run ends.
	        if (isOnGround && RectF.intersects(collRectFAll, scena.getCow().getCollisionRectF())) {
	        	TOTAL_PICKUP = getPickUp();
		        if (TOTAL_PICKUP > 0) {
		        	scena.upDateStars();
		        	NEW_HI_SCORE = scena.upDateHiScore(getScore() + getPickUp()*SCORE_PICK_UP);
		        	action = BULL_HAPPY;
		        } else {
		        	scena.upDateHiScore(getScore());
		        	action = BULL_DEAD;
		        }
	        	board.SCROLL_OVER = true;
	        }
	        
	        //wyjscie poza krawedz ekranu
	        if (action==BULL_WALK && (collRect.right-board.OFFSET_X < -10 && (isOnGround || tonie) 
	        		|| (collRect.left-board.OFFSET_X > scena.getSurfaceWidth() ) 
	        		|| collRect.top-board.OFFSET_Y > scena.getSurfaceHeight())) {
	        	
	        	// Reached when the box is over 10 px past the left edge while on ground or in
	        	// water, past the right edge, or below the bottom. The moo plays only for a left
	        	// exit.
	        	scena.upDateHiScore(getScore());
	        	
	        	action = BULL_DEAD;
	        	board.SCROLL_OVER = true;
	        	if (collRect.right-board.OFFSET_X < 0)
	        		scena.playSounds(sampleMuu);
	        	
	        } 
	        // Animation steps every 4th tick.
	        walkCount++;
	        if (walkCount % 4 == 0) {
	        	nextFrame();
	        	walkCount = 0;
	        }
	    }

    
	/**
	 * Round-robin over the pool, so the 41st call restarts the first flash at a new tile.
	 */
	private Flash createFlash(int indexX, int indexY) {
		Flash flash = flashes.elementAt(flashIndex); 
		flashIndex ++;
		if (flashIndex>=MAX_FLASHES) {
			flashIndex %= MAX_FLASHES;
		}
		flash.setPosXY(board.tileToPixel(indexX), board.tileToPixel(indexY));
		flash.setActive(true);
		flash.setFrame(0);
		return flash;
	}
    
	
    /**
     * Scans every tile overlapped by the full sprite rectangle, not the narrower collision box,
     * and applies bonus effects.
     */
    private void checkBonus() {
    	final int rs = board.pixelToTile(getPosY());
        final int re = board.pixelToTile(getPosY() + height() - 1);
        final int cs = board.pixelToTile(getPosX());
        final int ce = board.pixelToTile(getPosX() + width() - 1);
        boolean woda = false;
        
        // The loops start at the board's first row and column and stop at its far edges, so only
        // the tiles off the board are skipped instead of read.
        for (int indexY = Math.max(rs, 0); indexY <= re && indexY >=0 && indexY < board.BOARD_TILE_HEIGHT; indexY++){
        	for (int indexX = Math.max(cs, 0); indexX <= ce && indexX >=0 && indexX < board.BOARD_TILE_WIDTH; indexX++){
        		final int index = board.getBoardIndex(indexX,indexY);
        		switch(index) {
	        		// A collected tile is emptied so the same pickup cannot be counted twice on
	        		// later updates.
	        		case Board.TILE_STOKROTKA:
	        			addPickUpLisc(1);
            			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
            			addScore(SCORE_THINGS);
            			scena.addActor(createFlash(indexX,indexY));
            			scena.playSounds(sampleBonus);
	        			break;
	        		case Board.TILE_SERCE:
	        			addPickUpSerce(1);
            			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
            			addScore(SCORE_THINGS);
            			scena.addActor(createFlash(indexX,indexY));
            			scena.playSounds(sampleBonus);
	        			break;
	        		case Board.TILE_WODA_ST:
	        		case Board.TILE_WODA_PELNA:
	        			woda = true;
	        			if (!tonie) {
	        				tonie = true;
		        			setSequence(seqWalk);
		        			scena.playSounds(sampleWoda);
	        			}
	        			break;
	        		case Board.TILE_SKRZYDLA:
	        			isFlaying = true;
	        			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
	        			addScore(SCORE_THINGS);
	        			scena.playSounds(sampleBonus);
	        			break;
	        		case Board.TILE_CIASTKO:
	        			fatBull = true;
	        			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
	        			addScore(SCORE_THINGS);
	        			scena.playSounds(sampleBonus);
	        			break;
	        		case Board.TILE_CZAS:
	        			board.ACTUAL_SPEED = 1;
	        			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
	        			addScore(SCORE_THINGS);
	        			scena.playSounds(sampleBonus);
	        			break;
	        		case Board.TILE_CZAS_UJEMNY:
	        			board.ACTUAL_SPEED = -1;
	        			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
	        			addScore(SCORE_THINGS);
	        			scena.playSounds(sampleBonus);
	        			break;
	        		// Clears flight and fatBull and sets ACTUAL_SPEED to 0, undoing the other
	        		// bonus tiles.
	        		case Board.TILE_PUSZKA_Z_WODA:
	        			board.ACTUAL_SPEED = 0;
	        			isFlaying = false;
	        			fatBull = false;
	        			board.setBoardIndex(indexX,indexY, Board.TILE_PUSTY);
	        			addScore(SCORE_THINGS);
	        			scena.playSounds(sampleBonus);
	        			break;
        		}
        	}
        }
        if (woda) {
        	tonie = true;
        } else {
        	tonie = false;
        }
    }
    
    /**
     * Checks the tile row at y across the collision box width from x. Solid tiles block. Ramps
     * block only a falling box whose bottom is still at or above the row top, so upward jumps pass
     * through. Fire switches to BULL_TRANSPARENT without blocking. Rows off the board never block.
     */
    public boolean collHor(float x ,float y) {
        final int row = board.pixelToTile(y);
        final int cs = board.pixelToTile(x);
        final int ce = board.pixelToTile(x + getCollisionRectF().width() - 1);
        
        if (row >= 0 && row < board.BOARD_TILE_HEIGHT) {
	        for (int col = Math.max(cs, 0); col <= ce && col >=0 && col < board.BOARD_TILE_WIDTH ; col++){
	        	final int index = board.getBoardIndex(col,row);
	        	switch (index){
	    		case Board.TILE_ZIEMIA_1: case Board.TILE_ZIEMIA_2: case Board.TILE_ZIEMIA_3: case Board.TILE_KAMIEN:
	    		case Board.TILE_ZIEMIA_4: case Board.TILE_ZIEMIA_5: case Board.TILE_ZIEMIA_6: case Board.TILE_SKRZYNIA:
	    		case Board.TILE_SKRZYNIA_USZKODZONA_CALA:
	        		return true;
	        	case Board.TILE_RAMPA_1: case Board.TILE_RAMPA_2:
	        		if (getVy()>0 && getCollisionRectF().bottom<=board.tileToPixel(row)) {
	        			return true;
	        		}
	        		break;
	        	case Board.TILE_OGIEN_ST:
	        		action = BULL_TRANSPARENT;
	        		// Setting isOnGround first makes setJump take the ground branch, so a full
	        		// jump happens even in the air.
	        		isOnGround = true;
	        		setJump();
	        		scena.playSounds(sampleMuu);
	        		return false;
	        	}
	        }
	    }
        return false;
    }

    /**
     * Column counterpart of collHor over the box height; it has no ramp case, so ramps never block
     * sideways.
     */
    public boolean collVer(float x ,float y){
        final int col = board.pixelToTile(x);
        final int rs = board.pixelToTile(y);
        final int re = board.pixelToTile(y + getCollisionRectF().height() - 1);
        if (col >= 0 && col < board.BOARD_TILE_WIDTH) {
			for (int row = Math.max(rs, 0); row <= re && row >= 0 && row < board.BOARD_TILE_HEIGHT; row++){
				final int index = board.getBoardIndex(col, row);
                switch (index) {
            		case Board.TILE_ZIEMIA_1: case Board.TILE_ZIEMIA_2: case Board.TILE_ZIEMIA_3: case Board.TILE_KAMIEN:
            		case Board.TILE_ZIEMIA_4: case Board.TILE_ZIEMIA_5: case Board.TILE_ZIEMIA_6: case Board.TILE_SKRZYNIA:
            		case Board.TILE_SKRZYNIA_USZKODZONA_CALA:
                        return true;
                    case Board.TILE_OGIEN_ST:
                		action = BULL_TRANSPARENT;
                		isOnGround = true;
                		setJump();
                		scena.playSounds(sampleMuu);
                		return false;
                }
			}
        }
        return false;
    }

   
    public int getScore() {
		return score;
	}
	
	public void addScore(int add) {
		score += add;
	}
		
	public int getPickUp() {
		return pickUpLisc+pickUpSerce;
	}
	
	public void addPickUpLisc(int add) {
		pickUpLisc += add;
	}
	
	public void addPickUpSerce(int add) {
		pickUpSerce += add;
	}

	public int getAction() {
		return action;
	}
	
	/**
	 * Allows one ground jump and one air jump. V = -Vo starts the rise that upDateBullWalk
	 * integrates; calls while isSecondJump is set do nothing.
	 */
	public void setJump() {
			if (isOnGround) {
        		groundVibra = false;
                setSequence(seqJump);
                isOnGround = false;
                V = -Vo;
                scena.playSounds(sampleSkok1);
            } else if (!isSecondJump) {
                setSequence(seqJump);
                isSecondJump = true;
                V = -Vo;
                scena.playSounds(sampleSkok2);
        }
	}
	
	/**
	 * Puts the sheep one sprite width left of x 0, falling; sounds, the flash pool and board state
	 * are untouched.
	 */
	public void reset() {
        action = BULL_WALK;
        score = 0;
        pickUpLisc=0;
    	pickUpSerce=0;
    	pickUpIndex=0;
    	TOTAL_PICKUP = 0;
        isOnGround = false;
        isSecondJump = true;
        isFlaying = false;
        moreFlaying = false;
        fatBull = false;
        tonie = false;
        NEW_HI_SCORE = false;
        walkCount=0;
        happyCount=0;
        setPosXY(-width(), 0);
        setSequence(seqFalling);
        V = 0;
        pixelCount=0;
        spycha = true;
        groundVibra = false;
    	cowIsJump = false;
    	flashIndex = 0;
	}
	
	/**
	 * Down jumps, or with wings starts climbing. In the happy phase it cashes all remaining
	 * pickups at once and skips to BULL_WIN. Up ends the climb. Returns true only for events
	 * consumed in the walk state.
	 */
	public synchronized boolean touchPressed(MotionEvent event) {
        switch(event.getAction()){
	    	case MotionEvent.ACTION_DOWN:
	    		if (getAction() == BULL_WALK) {
					scena.makeVibration(70);
					if (!isFlaying) {
						setJump();
					} else {
						isOnGround = false;
						setSequence(seqFlayUp);
						moreFlaying = true;
					}
					return true;
				} else if (getAction() == BULL_HAPPY) {
					addScore(getPickUp()*SCORE_PICK_UP);
					action = BULL_WIN;
				}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		if (getAction() == BULL_WALK) {
					// wylot z lotu 	
					if (isFlaying) {
						setSequence(seqFlayDown);
					}
					moreFlaying = false;
					return true;
				}		
	    		break;
		}
		return false;
	}	
	
	public void surfaceChanged(int width, int height) {
		this.width = width;
		this.height = height;
		
		final ObjectBitmap obj = scena.getGraph().get(Scena.BITMAP_OWCA);
		if (obj!=null) {
			// One frame becomes two tiles wide, with the sheet taken as 10 frames across. Example:
			// TILE_DIMENS 32 and a 1000-px sheet give 100-px frames, scale 0.64 and a 640-px
			// sheet.
			float scale = (board.TILE_DIMENS*2f) / (obj.width_src / 10);
			obj.set(board.TILE_DIMENS*20 ,(int) (obj.height_src*scale), true);
	        setBitmap(obj.bitmap, board.TILE_DIMENS*2, obj.height);
		}
		setSequence(seqFalling);
		// Box covers the middle half of the width and the full height; a 64-px sprite gives x 16
		// to 48.
		setCollisionRectF(this.width()/4, 0, this.width()-this.width()/2, this.height());
		collRectFAll.set(this);
		setPosXY(-width(), 0);
    	// From v = sqrt(2gh), with h being surface height/2.9*2 minus a tile and the sprite
    	// height, so a ground jump rises about h pixels.
    	Vo = (float) Math.sqrt((scena.getSurfaceHeight() / 2.9f*2-board.TILE_DIMENS-height()) * 2 * G);
    	final float t = Vo / G;
    	// INTERVAL = 2t/25, so V reaches zero after t/INTERVAL = 12.5 ticks and a flat jump lasts
    	// about 25.
    	INTERVAL = 1f / (25f / t / 2f);
        MAX_HORIZONTAL_POINT = scena.getSurfaceWidth() / 6;
        
		for (int i=0; i<MAX_FLASHES; i++){
			flashes.elementAt(i).surfaceChanged(width, height);
		}
		System.gc();
	}

	/**
	 * Releases the six sound samples.
	 */
	public void recycle() {
		sampleSkok1.recycle();
        sampleSkok2.recycle();
        sampleWoda.recycle();
        sampleBonus.recycle();
        sampleMuu.recycle();
        sampleOddanie.recycle();
	}
}

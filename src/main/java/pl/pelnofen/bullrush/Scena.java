/*
 * Runs one game scene on a GameCanvas: a board, the sheep and a list of other actors. upDate does
 * nothing until the first surfaceChanged has sized everything, or while paused; otherwise it
 * advances the board, reports a win or death once, and updates actors, dropping inactive ones.
 * render draws the board, then the actors, then the score. The database methods store the high
 * score and stars for the current board and can reset the state of the board that follows.
 */
package pl.pelnofen.bullrush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.Vector;

import pl.pelnofen.bullrush.tile.Cow;
import pl.pelnofen.bullrush.tile.Graph;

public class Scena extends GameCanvas { 
		
	/**
	 * Stays true until surfaceChanged has passed the surface size to the board and actors.
	 */
	private boolean init = true;
		
	public boolean PAUSE = true;
	/**
	 * Cleared once the outcome has been reported, so setOver is called a single time per round.
	 */
	public boolean PLAY = true;	
			
	private static final String zero = "0";
	private static final String przerwa = ": ";
	private final StringBuffer sb = new StringBuffer(20);
	private final Paint paintScore;
	
	public static final String BITMAP_BG = "BG", BITMAP_BG_2 = "BG_2";		
	public static final String BITMAP_OWCA = "Owca";
	public static final String BITMAP_KROWA = "Krowa";
	public static final String BITMAP_TILES = "Tiles";
	public static final String BITMAP_FLASH = "Flash";
	
	private final Graph graph = new Graph(getContext());
	private final Vector<Actor> actors = new Vector<Actor>();
	private final Board board = new Board(this, 8, 4);
	private final Sheep sheep;
	private final Cow cow;	
	private final Vibrator vibration;
	private static final Random random = new Random();
	
	public Scena(Context context, AttributeSet attrs) {
		super(context, attrs);
				
		this.sheep = new Sheep(this);
		addActor(sheep);
		
		this.cow = new Cow(this);
	
		paintScore = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paintScore.setTextSize(18);
		paintScore.setStrokeWidth(1);
		paintScore.setTypeface(Typeface.DEFAULT_BOLD);
		
		initSurface();				
				
		vibration = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public Graph getGraph(){
		return graph;
	}	
	
	/**
	 * The scene restarts paused, with the sheep as the only actor.
	 */
	public void reset(){
		sheep.reset();
		board.reset();
		actors.removeAllElements();
		actors.add(sheep);
		PAUSE = true;
		PLAY = true;
	}
		
	@Override
	public void upDate() {
		super.upDate();
		if(!init && !PAUSE){			
			board.upDate();
			if(PLAY){
				if(sheep.getAction() == Sheep.BULL_DEAD){
					getGameActivity().setOver(false);
					PLAY = false;
				}else if(sheep.getAction() == Sheep.BULL_WIN){
					getGameActivity().setOver(true);
					PLAY = false;
				}
			}			
			int i = 0;
			// The index moves on only when an actor is kept, because removing one shifts the later
			// actors down into slot i.
			while(i < actors.size()){
				Actor temp = actors.elementAt(i);
				if(!temp.isActive()){
					temp.recycle();					
					actors.remove(i);
				}else{
					temp.upDate();
					i++;
				}
			}
		}
	}
	
	@Override
	public void render(Canvas canvas, float interpolation) {
		if(PAUSE){
			// A paused frame is drawn at the last updated positions, with no look-ahead.
			interpolation = 0f;
		}
		board.render(canvas, interpolation);		
		for (int i = 0, size = actors.size(); i < size; i++) {
			actors.elementAt(i).render(canvas, interpolation);
		}
		renderScore(canvas);	
	}
		
	public void renderScore(Canvas canvas) {
		sb.delete(0, sb.length());
		sb.append(getContext().getString(R.string.SCORE));
		sb.append(przerwa);		
		int score = sheep.getScore();
		final int zera;
		// Pads the score to six digits: 42 gives 4 zeros and then 42, so the text ends in 000042.
		// Scores of 100000 and above get no padding.
		if (score < 10) {
			zera = 5;
		} else if (score < 100) {
			zera = 4;
		} else if (score < 1000) {
			zera = 3;
		} else if (score < 10000) {
			zera = 2;
		} else if (score < 100000) {
			zera = 1;
		} else {
			zera = 0;
		}
		for (int i = 0; i < zera; i++) {
			sb.append(zero);
		}
		sb.append(score);
		String temp = sb.toString();		
		// The text is drawn twice at the same spot, as a light fill and then a dark stroke, giving
		// an outlined label right-aligned 10 px from the surface edge.
		paintScore.setStyle(Paint.Style.FILL);
		paintScore.setColor(0xBBFFFFFF);
		float marginR = getSurfaceWidth() - paintScore.measureText(temp);
		canvas.drawText(temp, marginR - 10, 20, paintScore);
		paintScore.setColor(0xBB000000);
		paintScore.setStyle(Paint.Style.STROKE);
		canvas.drawText(temp, marginR - 10, 20, paintScore);
	}
	
	public Sheep getSheep(){
		return sheep;
	}
	
	public Cow getCow(){
		return cow;
	}
	
	public Board getBoard(){
		return board;
	}
	
	public void addActor(Actor actor){
		actors.add(actor);
	}
	
	public boolean upDateHiScore(int score){
		boolean odp = false;
		DataBase ldb = new DataBase(getContext());
		ldb.open();
		// The database numbers boards from 1, while BOARD starts at 0.
		int hiScore = ldb.getBoardHiScore(getBoard().WORLD, getBoard().BOARD + 1, getBoard().EXTRA);
		if(score > hiScore){
			ldb.updateHiScore(getBoard().WORLD, getBoard().BOARD + 1, score, getBoard().EXTRA);
			odp = true;
		}
		ldb.close();
		return odp;
	}
	
	public void upDateStars(){
		DataBase ldb = new DataBase(getContext());				
		ldb.open();
		int temp;
		int state = ldb.getBoardState(getBoard().WORLD, getBoard().BOARD + 1, getBoard().EXTRA);
		// Three stars minus missed bonuses: with TOTAL_BONUS 5 and 4 picked up, temp is 2. The
		// stored value only ever rises.
		temp = 3 - (board.TOTAL_BONUS - sheep.getPickUp());
		if(temp > state){			
			ldb.updateBoard(getBoard().WORLD, getBoard().BOARD + 1, temp, getBoard().EXTRA);			
		}				
		// Before the last board of the world, the next board's state is set to 0 if it is 4 or
		// more. On the last board, board 1 of the next world gets the same treatment, but only
		// while WORLD is below 2.
		if(getBoard().BOARD < (getBoard().EXTRA ? 5 : 17)){
			int state2 = ldb.getBoardState(getBoard().WORLD, getBoard().BOARD + 2, getBoard().EXTRA);
			if(state2 >= 4){
				ldb.updateBoard(getBoard().WORLD, getBoard().BOARD + 2, 0, getBoard().EXTRA);
			}
		}else if(getBoard().WORLD < (getBoard().EXTRA ? 2 : 2)){
			int state2 = ldb.getBoardState(getBoard().WORLD + 1, 1, getBoard().EXTRA);
			if(state2 >= 4){
				ldb.updateBoard(getBoard().WORLD + 1, 1, 0, getBoard().EXTRA);
			}			
		}	
		ldb.close();		
	}
		
	public void playSounds(Sample sample){
		if(getGameActivity().SOUNDS && sample != null){
			sample.play();
		}
	}
	
	public static int getRandom(int max){
		// The remainder lies in (-max, max), and abs maps it to 0..max-1; for example, -7 % 5 is
		// -2, which becomes 2. A max of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % max);
	}
	
	public static int getRandom(int from, int to){
		// The result is inclusive at both ends: from 3 to 5 gives 0..2 plus 3.
		return  Math.abs(random.nextInt() % (to - from + 1)) + from;
	}
	
	public void makeVibration(long time){
		if(getGameActivity().VIBRATION){
			vibration.vibrate(time);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(PAUSE){
			return false;
		}
		boolean odp = false;
		// The board gets the first chance at a touch; the sheep sees it only if the board did not
		// consume it.
		if(!board.touchEvent(event)){
			odp = sheep.touchPressed(event);
		}else{
			odp = true;
		}						
		return odp;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		board.surfaceChanged(width, height);
		for (int i = 0; i < actors.size(); i++) {
			actors.elementAt(i).surfaceChanged(width, height);
		}
		// Cleared only after every size has been applied, so the first active upDate works with
		// sized objects.
		init = false;
		System.gc();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		board.destroy();
		for (int i = 0, size = actors.size(); i < size; i++) {
			actors.elementAt(i).recycle();
		}
		System.gc();
	}		
}

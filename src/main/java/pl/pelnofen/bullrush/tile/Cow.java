/*
 * Animates a cow sprite standing on the board: it sits on its tile, jumps with a moo sound when
 * jump is called, and steps through its idle frames while the sheep walks or is happy. COLUMN and
 * ROW set its tile, and reset places it there with the sprite's bottom aligned to that row. upDate
 * applies the jump physics each tick, and render shifts the drawing by the board's scroll offset.
 */
package pl.pelnofen.bullrush.tile;

import android.graphics.Canvas;

import pl.pelnofen.bullrush.Actor;
import pl.pelnofen.bullrush.Board;
import pl.pelnofen.bullrush.Sample;
import pl.pelnofen.bullrush.Scena;
import pl.pelnofen.bullrush.Sheep;

public class Cow extends Actor
{
    public int COLUMN = 0;
    public int ROW = 0;

    private final Scena scena;
    private final Board board;
    private final Sample sampleMuu;

    private boolean jump = false;
    private int walkCount = 0;

    private static final int[] seqHappy = {0, 1};
    private static final int[] seqJump = {2};
    private static final int[] seqFalling = {3};

    public Cow(Scena scena_)
    {
        scena = scena_;
        board = scena.getBoard();
        sampleMuu = new Sample(scena.getContext(), "cow.ogg", 1);
    }

    public void jump()
    {
        // Ignored while already airborne, so the sound and upward kick fire once per jump.
        if (!jump)
        {
            scena.playSounds(sampleMuu);
            setVy(-10f);
            setSequence(seqJump);
            jump = true;
        }
    }

    public void upDate()
    {
        if (jump)
        {
            // The change grows with speed: from vy -10 it adds 2.05, leaving -7.95; once vy turns
            // positive the same formula speeds up the fall.
            addVy(Math.abs(getVy()) * 0.2f + 0.05f);
            if (getVy() >= 0)
                setSequence(seqFalling);
            // The landing height puts the sprite's bottom on the bottom of row ROW, raising a
            // sprite taller than one tile by its extra height.
            if (getPosY() > ROW * board.TILE_DIMENS - (height() - board.TILE_DIMENS))
            {
                setPosY(ROW * board.TILE_DIMENS - (height() - board.TILE_DIMENS));
                setSequence(seqHappy);
                setVy(0f);
                jump = false;
            }
        }
        // walkCount only increases while the sheep walks or is happy, so frames advance every 8th
        // such tick.
        if((scena.getSheep().getAction() == Sheep.BULL_HAPPY
        || scena.getSheep().getAction() == Sheep.BULL_WALK)
        && ++walkCount % 8 == 0)
        {
            nextFrame();
            walkCount = 0;
        }
        super.upDate();
    }

    public void render(Canvas canvas, float interpolation)
    {
        // Draws at the world position minus the board offset, pulled back by scroll speed times
        // interpolation unless scrolling is over.
        offsetTo(
            getPosX() - board.OFFSET_X - (board.SCROLL_OVER ? 0f : board.getScrollSpeed()) * interpolation,
            getPosY());
        super.render(canvas, interpolation);
    }

    public void reset()
    {
        setPosXY(COLUMN * board.TILE_DIMENS, ROW * board.TILE_DIMENS - (height() - board.TILE_DIMENS));
        setSequence(seqHappy);
        jump = false;
        walkCount = 0;
    }

    public void surfaceChanged(int width, int height)
    {
        ObjectBitmap temp = scena.getGraph().get(Scena.BITMAP_KROWA);
        if (temp != null)
        {
            // The source sheet holds four frames across; this scale makes one frame two tiles
            // wide, so the whole sheet becomes 8 tiles wide with height scaled by the same factor.
            float scale  = (2f * board.TILE_DIMENS) / (temp.width_src / 4f);
            temp.set(board.TILE_DIMENS * 8, (int)(temp.height_src * scale), true);
            setBitmap(temp.bitmap, board.TILE_DIMENS * 2, temp.height);
        }
        setSequence(seqHappy);
        // reset runs after setBitmap because its position uses height() of the newly scaled frame.
        reset();
        System.gc();
    }

    public void recycle()
    {
        sampleMuu.recycle();
    }
}

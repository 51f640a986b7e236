package pl.pelnofen.bullrush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BullMenu extends Actor {
    private int walkCount = 0;

    // Sekwencje poruszania
    private final static int[] seqWalk = {0, 1, 2, 3};

    private final MenuCanvas menu;

    public BullMenu(MenuCanvas menu) {
        this.menu = menu;
    }

    @Override
    public void render(Canvas canvas, float interpolation) {
        offsetTo(getPosX(), getPosY());

        super.render(canvas, interpolation);
    }

    // Nie uzywane
    @Override
    public void recycle() {
    }

    @Override
    public synchronized void upDate() {
        walkCount++;

        // Advances the walk animation every fourth tick, as Board's Anime does.
        if (walkCount % 4 == 0) {
            nextFrame();
            walkCount = 0;
        }
    }

    @Override
    public void surfaceChanged(int width, int height) {
        Bitmap bull = BitmapFactory.decodeResource(menu.getResources(), R.drawable.bull);

        // Skaluj pionowo
        float scale = (menu.TILE_DIMENS * 2) / (float) (bull.getWidth() / 10);

        // Width 20 tiles is 10 frames of 2 tiles each.
        // At the sheet's own size Android hands back the same bitmap, which must not be recycled.
        Bitmap objBitmap = Bitmap.createScaledBitmap(bull, (menu.TILE_DIMENS * 20), (int) (bull.getHeight() * scale), true);
        if (objBitmap != bull)
            bull.recycle();

        setBitmap(objBitmap, menu.TILE_DIMENS * 2, objBitmap.getHeight());
        setSequence(seqWalk);
        System.gc();
    }
}

/*
 * Menu cow actor that scales its sheet whenever the surface changes. The new width is four menu
 * tiles, sliced into frames two tiles wide, with the height scaled by the same factor.
 */
package pl.pelnofen.bullrush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class CowMenu extends Actor {
    private final MenuCanvas menu;

    public CowMenu(MenuCanvas menu) {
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
    public void surfaceChanged(int width, int height) {
        Bitmap cow = BitmapFactory.decodeResource(menu.getResources(), R.drawable.cow);

        // Skaluj pionowo
        float scale = menu.TILE_DIMENS * 2.0f / (cow.getWidth() / 2.0f);

        // At the sheet's own size Android hands back the same bitmap, which must not be recycled.
        Bitmap objBitmap = Bitmap.createScaledBitmap(cow, (menu.TILE_DIMENS * 4), (int) (cow.getHeight() * scale), true);
        if (objBitmap != cow)
            cow.recycle();

        setBitmap(objBitmap, menu.TILE_DIMENS * 2, objBitmap.getHeight());
        System.gc();
    }
}

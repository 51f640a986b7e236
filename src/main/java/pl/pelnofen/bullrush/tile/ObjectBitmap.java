/*
 * Wraps a bitmap decoded from a resource together with its source size and its current scaled
 * size; -1 in the id and sizes means nothing is loaded. setBitmap decodes only when the id changes
 * and scales the result to an earlier requested size if there is one. set replaces the bitmap with
 * a scaled copy and recycles the old one.
 */
package pl.pelnofen.bullrush.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ObjectBitmap
{
    public int id;
    public int width_src;
    public int height_src;
    public int width;
    public int height;
    public Bitmap bitmap;
    private final Context context;

    public ObjectBitmap(Context conext_)
    {
        context = conext_;
        id = -1;
        width_src = -1;
        width  = -1;
        height_src  = -1;
        height  = -1;
    }

    public ObjectBitmap(Context conext_, int id_)
    {
        this(conext_);
        setBitmap(id_);
    }

    public ObjectBitmap(Context conext_, int id_, int width_, int height_)
    {
        // Loads at source size first, and set then rescales to the requested size.
        this(conext_, id_);
        set(width_, height_, true);
    }

    public void setBitmap(int id_)
    {
        // Passing the current id keeps the existing scaled bitmap without decoding again.
        if (id != id_)
        {
            this.bitmap = loadBitmap(context, id_);
            if (this.bitmap != null)
            {
                id = id_;
                width_src = bitmap.getWidth();
                height_src = bitmap.getHeight();
                // Keeps a requested size across resource changes: after set(100, 50, true), a
                // later setBitmap scales the new image to 100x50; before any size is set, the
                // image keeps its source size.
                if (width >= 0 && height >= 0)
                    set(width, height, true);
                else
                    set(width_src, height_src, true);
            }
            else
            {
                // After a failed decode the id is -1, so the next setBitmap call with any valid id
                // tries again.
                id = -1;
                width_src = -1;
                width  = -1;
                height_src  = -1;
                height  = -1;
            }
        }
    }

    public void set(int width_, int height_, boolean force)
    {
        // Scales from the current bitmap, not the source, so each resize starts from the last
        // scaled image. force rescales even when the size is unchanged; Android then hands back the
        // same bitmap, which must not be recycled.
        if (bitmap != null &&
        (force || this.width != width_ || this.height != height_))
        {
            Bitmap bitmap_ = Bitmap.createScaledBitmap(bitmap, width_, height_, true);
            if (bitmap_ != bitmap)
                bitmap.recycle();
            bitmap = bitmap_;
            System.gc();
        }
        // The size is recorded even when no bitmap is loaded, so a later setBitmap applies it.
        this.width = width_;
        this.height = height_;
    }

    public ObjectBitmap recycle()
    {
        if(bitmap != null)
            bitmap.recycle();
        // The object keeps its bitmap reference after recycling, so it must not be drawn again.
        return this;
    }

    public static final Bitmap loadBitmap(Context context_, int id)
    {
        return(BitmapFactory.decodeResource(context_.getResources() , id));
    }
}

/*
 * Caches ObjectBitmap instances by name; put ignores null objects, so get returns null only for
 * names that are absent.
 */
package pl.pelnofen.bullrush.tile;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Graph
{
    private final HashMap<String, ObjectBitmap> hashMap = new HashMap<String, ObjectBitmap>();

    public Graph(Context context) {}

    public void put(String name, ObjectBitmap object)
    {
        if(object != null)
            hashMap.put(name, object);
    }

    public ObjectBitmap get(String name)
    {
        return (hashMap.get(name));
    }

    public void recycle(String name)
    {
        // remove returns null for a name that is not stored, and calling recycle on that throws a
        // NullPointerException.
        hashMap.remove(name).recycle();
    }

    public void recycleAll()
    {
        final Set<String> set = hashMap.keySet();
        for(final Iterator<String> iterator = set.iterator(); iterator.hasNext();)
            get(iterator.next()).recycle();
        hashMap.clear();
    }
}

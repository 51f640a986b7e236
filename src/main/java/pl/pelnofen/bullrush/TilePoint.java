/*
 * Holds a tile's grid column and row plus an index, which stays -1 when the no-argument
 * constructor is used; toString prints the three values on separate labelled lines.
 */
package pl.pelnofen.bullrush;

public class TilePoint
{
    public int index = -1;
    public int column = 0;
    public int row = 0;

    TilePoint() {}

    TilePoint(int column_, int row_, int index_)
    {
        column = column_;
        row = row_;
        index = index_;
    }

    public String toString()
    {
        return "column..." + column + "\nrow......" + row + "\nindex...." + index;
    }
}

/*
 * An integer x, y cell position in a grid.
 */
package com.telvelor.wot.knowlege.datatypes.grid;

public class GridPoint
{
    public int x;
    public int y;

    public GridPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}

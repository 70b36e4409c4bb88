/*
 * A tree node naming a tank by id, with a layout offset; the first constructor leaves both offsets
 * at 0, and the tank field stays null until assigned.
 */
package com.telvelor.wot.knowlege.datatypes.tree;

import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankEntry
{
    public String name;
    public int    tankId;
    public Tank tank;

    public int offsetX;
    public int offsetY;

    public TankEntry(String name, int tankId)
    {
        this.tankId = tankId;
        this.name = name;
    }

    public TankEntry(String name, int tankId, int offsetX, int offsetY)
    {
        this.tankId = tankId;
        this.name = name;

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}

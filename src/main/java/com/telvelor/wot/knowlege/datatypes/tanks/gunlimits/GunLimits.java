/*
 * Loads two piecewise-linear tables for one gun from SQLite, one from tank_guns_limits_max and one
 * from tank_guns_limits_min, each sorted by sector. maxAngle and minAngle take a turret angle in
 * radians and turn it into a fraction of a full turn. They then find the neighbouring pair of
 * points whose sectors bracket it and return the interpolated limit in radians. When no pair
 * brackets the angle, which includes tables with fewer than two rows, they return -1000.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.gunlimits;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class GunLimits implements Serializable {
    private ArrayList<LimitPoint> forwardLimits;
    private ArrayList<LimitPoint> backLimits;

    public GunLimits(SQLiteDatabase db, int gunId){
        forwardLimits = new ArrayList<>();
        backLimits = new ArrayList<>();

        Cursor forwardCursor = db.rawQuery("SELECT * FROM tank_guns_limits_max WHERE gun_id="+Integer.toString(gunId)+" ORDER BY sector ASC", null);

        while(forwardCursor.moveToNext()){
            // Sectors are compared with angles already converted to turns, and values pass through
            // Math.toRadians, so the sector column has to hold turns and the value column degrees.
            forwardLimits.add(new LimitPoint(forwardCursor.getFloat(forwardCursor.getColumnIndex("sector")), forwardCursor.getFloat(forwardCursor.getColumnIndex("value"))));
        }
        forwardCursor.close();

        Cursor backCursor = db.rawQuery("SELECT * FROM tank_guns_limits_min WHERE gun_id="+Integer.toString(gunId)+" ORDER BY sector ASC", null);

        while(backCursor.moveToNext()){
            backLimits.add(new LimitPoint(backCursor.getFloat(backCursor.getColumnIndex("sector")), backCursor.getFloat(backCursor.getColumnIndex("value"))));
        }
        backCursor.close();
    }


    //переводит радианы в доли полного оборота
    public float radiansToTurns(float oldRadians){
        // Example: Math.PI gives 0.5, and -Math.PI/2 gives -0.25.
        return  (float) (oldRadians/(2*Math.PI));
    }
    //возвращает радианы
    public float interpolateAngle(LimitPoint point0, LimitPoint point1, float inangle){
        // Algebraically v0 + (x - s0)(v1 - v0)/(s1 - s0); with points (0, 10) and (0.5, 20) and x
        // = 0.25 it yields 15 degrees, returned as about 0.2618 radians.
        return (float) Math.toRadians((((inangle - point0.sector)*(point1.value - point0.value) - point0.sector*point0.value + point1.sector*point0.value) / (point1.sector - point0.sector)));
    }

    public float minAngle(float angle){
        angle = radiansToTurns(angle);
        float backAngle = -1000;
        for (int i = 0; i < (backLimits.size() - 1); i++) {
            // The first bracketing pair wins; an angle equal to a shared sector matches the
            // earlier pair, which gives the same value at that point.
            if((backLimits.get(i).sector <= angle) && (backLimits.get(i + 1).sector >= angle)){
                backAngle = interpolateAngle(backLimits.get(i), backLimits.get(i + 1), angle);
                break;
            }
        }
        return  backAngle;
    }

    public float maxAngle(float angle){
        angle = radiansToTurns(angle);
        float frontAngle = -1000;
        for (int i = 0; i < (forwardLimits.size() - 1); i++) {
            if((forwardLimits.get(i).sector <= angle) && (forwardLimits.get(i + 1).sector >= angle)){
                frontAngle = interpolateAngle(forwardLimits.get(i), forwardLimits.get(i + 1), angle);
                break;
            }
        }
        return  frontAngle;
    }

    private class LimitPoint implements Serializable {
        public float sector;
        public float value;

        public LimitPoint(float sector, float value){
            this.sector = sector;
            this.value = value;
        }
    }
}

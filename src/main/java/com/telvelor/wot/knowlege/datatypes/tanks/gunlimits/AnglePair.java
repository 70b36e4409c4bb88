/*
 * Serializable holder of a start and end angle, the value type stored in SectorLimits.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.gunlimits;

import java.io.Serializable;

public class AnglePair implements Serializable {
    public float start;
    public float end;

    public AnglePair(float start, float end){
        this.start = start;
        this.end = end;
    }
}

/*
 * Holds a turret yaw range as two public floats and renders it as HTML-styled text, optionally
 * colouring each bound by comparison trackers.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.gunlimits;

import android.text.Html;
import android.text.Spanned;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.RangeTracker;

import java.io.Serializable;
import java.util.HashMap;

//диапазон вращения башни
public class AngleLimits extends HashMap<String, Float> implements Serializable{
    /**
     * Turret yaw range with the bounds kept in min and max; nothing is stored in the inherited
     * map. format appends a degree sign to each bound.
     */
    public float min;
    public float max;
    public final boolean unlimited;

    public AngleLimits(float min, float max){
        this.min = min;
        this.max = max;
        // Exact float comparison, done once: -180 to 180 gives true, -179.5 to 180 gives false,
        // and later changes to min or max do not update it.
        this.unlimited = (min == -180) && (max == 180);
    }

    public Spanned format(){
        return format(null, null);
    }

    public Spanned format(RangeTracker startRange, RangeTracker endRange) {
        String start = BaseActivity.formatFloat(min);
        String end = BaseActivity.formatFloat(max);

        // The start bound turns red when the tracker reports it as the maximum and green as the
        // minimum, and the end bound the other way round; isMax is checked first, so it wins if
        // both hold.
        if(startRange != null){
            if(startRange.isMax(min)){
                start =  "<font color=\"#f32b0d\">"+start+"</font>";
            } else if(startRange.isMin(min)){
                start = "<font color=\"#0db23f\">"+start+"</font>";
            }
        }
        if(endRange != null){
            if(endRange.isMax(max)){
                end = "<font color=\"#0db23f\">"+end+"</font>";
            } else if(endRange.isMin(max)){
                end = "<font color=\"#f32b0d\">"+end+"</font>";
            }
        }

        return Html.fromHtml(start+"°"+" ... "+end+"°");
    }
}

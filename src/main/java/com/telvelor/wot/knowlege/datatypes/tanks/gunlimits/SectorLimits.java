/*
 * Stores angle ranges per sector name as AnglePair values and formats one of them as HTML text,
 * colouring its bounds from optional trackers. Writes through put or setLimit also record whether
 * a side or back sector was ever given. isUniform, hasSide and hasBack report that record.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.gunlimits;

import android.text.Html;
import android.text.Spanned;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.RangeTracker;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Map from sector name to AnglePair. Every put goes through setLimit, so the side and back
 * flags follow the keys written.
 */
public class SectorLimits extends HashMap<String, AnglePair> implements Serializable {
    private boolean sideSet = false;
    private boolean backSet = false;
    /**
     * Flags are only ever set, never cleared: removing a key leaves them unchanged, and any key
     * other than side or back leaves isDefault true.
     */
    private boolean isDefault = true;

    public Spanned format(String sector){
        return format(sector, null, null);
    }

    public Spanned format(String sector, RangeTracker startRange, RangeTracker endRange){
        // The sector must be present, because get returns null for a missing key and reading start
        // from that null throws NullPointerException.
        String start = BaseActivity.formatFloat(((AnglePair)get(sector)).start);
        String end = BaseActivity.formatFloat(((AnglePair)get(sector)).end);

        // The start bound is red when the tracker reports it as the maximum and green as the
        // minimum, and the end bound the reverse; isMax is checked first.
        if(startRange != null){
            if(startRange.isMax(((AnglePair)get(sector)).start)){
                start =  "<font color=\"#f32b0d\">"+start+"</font>";
            } else if(startRange.isMin(((AnglePair)get(sector)).start)){
                start = "<font color=\"#0db23f\">"+start+"</font>";
            }
        }
        if(endRange != null){
            if(endRange.isMax(((AnglePair)get(sector)).end)){
                end = "<font color=\"#0db23f\">"+end+"</font>";
            } else if(endRange.isMin(((AnglePair)get(sector)).end)){
                end = "<font color=\"#f32b0d\">"+end+"</font>";
            }
        }

        return Html.fromHtml(start+"°"+" ... "+end+"°");
    }

    public AnglePair setLimit(String key, AnglePair value){
        // Switching on a null key throws NullPointerException, so unlike a plain HashMap this map
        // rejects null keys through put.
        switch (key){
            case "side":
                sideSet = true;
                isDefault = false;
                break;
            case "back":
                backSet = true;
                isDefault = false;
                break;

        }
        // super.put is required here, because calling put would re-enter the override and recurse
        // without end.
        return (AnglePair)super.put(key, value);
    }

    public boolean isUniform(){
        return isDefault;
    }

    public boolean hasSide(){
        return sideSet;
    }
    public boolean hasBack(){
        return backSet;
    }

    @Override
    public AnglePair put(String key, AnglePair value){
        return setLimit(key, value);
    }

}

/*
 * Finds which compared values are the lowest or highest. It keeps four separate trackers: one
 * float bound pair, one int bound pair, and per-position float and int bound lists. Callers first
 * feed values through the add overloads, then ask isMin or isMax. Every query begins with
 * normalize, which resets any pair whose lowest and highest are equal, so nothing is flagged when
 * all values agree. The reset lasts, so later add calls rebuild that pair from its starting
 * values.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats;

import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.FloatList;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.IntList;

import java.util.ArrayList;

public class RangeTracker {
    int intMax;
    int intMin;
    float max;
    float min;
    /**
     * Per-position bounds for list input: index i holds the highest and lowest value seen at
     * position i across every add(FloatList) call. Both lists grow together, so they always have
     * the same size.
     */
    ArrayList<Float> floatMaxes = new ArrayList<>();
    ArrayList<Float> floatMins = new ArrayList<>();
    /**
     * Int counterparts of the per-position float bounds, filled only by add(IntList) and kept the
     * same length as each other.
     */
    ArrayList<Integer> intMaxes;
    ArrayList<Integer> intMins;

    /**
     * The scalar bounds start inverted, with min above max, so the first add sets both to that
     * value.
     */
    public RangeTracker() {
        this.resetIntBounds();
        this.resetFloatBounds();
        this.intMaxes = new ArrayList<>();
        this.intMins = new ArrayList<>();
        this.floatMaxes = new ArrayList<>();
        this.floatMins = new ArrayList<>();
    }

    // Bounds shared by all values mark nothing, so they are reset.
    private void normalize() {
        int i;
        if(this.max == this.min) {
            this.resetFloatBounds();
        }

        if(this.intMin == this.intMax) {
            this.resetIntBounds();
        }

        // Per-position reset: a position where every added list carried the same value gets its
        // starting values back, so queries report false there. Example: adding [3,5] and then
        // [4,5] leaves position 1 at 5 and 5, which is reset.
        for(i = 0; i < this.intMins.size(); ++i) {
            if(this.intMins.get(i).equals(this.intMaxes.get(i))) {
                this.intMaxes.set(i, Integer.valueOf(-1));
                this.intMins.set(i, Integer.valueOf(999999));
            }
        }

        for(i = 0; i < this.floatMins.size(); ++i) {
            if(this.floatMins.get(i).equals(this.floatMaxes.get(i))) {
                this.floatMaxes.set(i, Float.valueOf(-1.0F));
                this.floatMins.set(i, Float.valueOf(999999.0F));
            }
        }

    }

    private void resetFloatBounds() {
        this.min = 1.0E8F;
        this.max = -9999999.0F;
    }

    private void resetIntBounds() {
        this.intMin = 999999;
        this.intMax = -999999;
    }

    /**
     * Only the extremes are kept, not the values themselves. A NaN passes neither comparison, so
     * it leaves both bounds unchanged.
     */
    public void add(float value) {
        if(value > this.max) {
            this.max = value;
        }

        if(value < this.min) {
            this.min = value;
        }

    }

    /**
     * Int bounds are independent of the float ones; mixing add(int) and add(float) fills two
     * separate pairs.
     */
    public void add(int value) {
        if(value > this.intMax) {
            this.intMax = value;
        }

        if(value < this.intMin) {
            this.intMin = value;
        }

    }

    /**
     * The first time a list reaches position i, both lists grow there with starting values -1 and
     * 999999. Each value then widens the bounds, and a shorter list leaves later positions
     * untouched.
     */
    public void add(FloatList values) {
        for(int i = 0; i < values.size(); ++i) {
            if(this.floatMaxes.size() < i + 1) {
                this.floatMaxes.add(Float.valueOf(-1.0F));
            }

            if(this.floatMins.size() < i + 1) {
                this.floatMins.add(Float.valueOf(999999.0F));
            }

            if(values.get(i).floatValue() > this.floatMaxes.get(i).floatValue()) {
                this.floatMaxes.set(i, values.get(i));
            }

            if(values.get(i).floatValue() < this.floatMins.get(i).floatValue()) {
                this.floatMins.set(i, values.get(i));
            }
        }

    }

    public void add(IntList values) {
        for(int i = 0; i < values.size(); ++i) {
            if(this.intMaxes.size() < i + 1) {
                this.intMaxes.add(Integer.valueOf(-1));
            }

            if(this.intMins.size() < i + 1) {
                this.intMins.add(Integer.valueOf(999999));
            }

            if(values.get(i).intValue() > this.intMaxes.get(i).intValue()) {
                this.intMaxes.set(i, values.get(i));
            }

            if(values.get(i).intValue() < this.intMins.get(i).intValue()) {
                this.intMins.set(i, values.get(i));
            }
        }

    }

    /**
     * Result i is true when values[i] equals the lowest value seen at i, compared with
     * Float.equals, so only an exact match counts. values must be no longer than the longest list
     * added, or get(i) throws IndexOutOfBoundsException.
     */
    public ArrayList<Boolean> isMin(FloatList values) {
        this.normalize();
        ArrayList<Boolean> result = new ArrayList<>();

        for(int i = 0; i < values.size(); ++i) {
            result.add(Boolean.valueOf(values.get(i).equals(this.floatMins.get(i))));
        }

        return result;
    }

    public ArrayList<Boolean> isMin(IntList values) {
        this.normalize();
        ArrayList<Boolean> result = new ArrayList<>();

        for(int i = 0; i < values.size(); ++i) {
            result.add(Boolean.valueOf(values.get(i).equals(this.intMins.get(i))));
        }

        return result;
    }

    /**
     * Offering 5 twice leaves max equal to min, so normalize resets them and isMax(5f)
     * returns false.
     */
    public boolean isMax(float value) {
        this.normalize();
        // The value is compared with ==, so it must be exactly the number passed to add.
        return value == this.max;
    }

    public boolean isMax(int value) {
        this.normalize();
        return value == this.intMax;
    }

    /**
     * Same as isMin(FloatList), but against the per-position highs. With adds [3,5] and [4,5],
     * isMax([4,5]) gives [true, false].
     */
    public ArrayList<Boolean> isMax(FloatList values) {
        this.normalize();
        ArrayList<Boolean> result = new ArrayList<>();

        for(int i = 0; i < values.size(); ++i) {
            result.add(Boolean.valueOf(values.get(i).equals(this.floatMaxes.get(i))));
        }

        return result;
    }

    public ArrayList<Boolean> isMax(IntList values) {
        this.normalize();
        ArrayList<Boolean> result = new ArrayList<>();

        for(int i = 0; i < values.size(); ++i) {
            result.add(Boolean.valueOf(values.get(i).equals(this.intMaxes.get(i))));
        }

        return result;
    }

    /**
     * The scalar queries compare with ==, while the list queries use equals on boxed values.
     */
    public boolean isMin(float value) {
        this.normalize();
        return value == this.min;
    }

    public boolean isMin(int value) {
        this.normalize();
        return value == this.intMin;
    }
}

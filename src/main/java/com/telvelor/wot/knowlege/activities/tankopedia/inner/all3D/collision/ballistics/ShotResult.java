/*
 * Holds the outcome of one simulated shot as three parallel lists: a plate, its label and its
 * probability factor for each entry, kept in the order the calculator added them.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics;

import java.util.ArrayList;

public class ShotResult {
    private final ArrayList<Double> factors = new ArrayList<Double>();
    private ArrayList<ArmorPlate> plates = new ArrayList<ArmorPlate>();
    private ArrayList<String> labels = new ArrayList<String>();


    public int size() {
        return this.plates.size();
    }

    public String getLabel(int i) {
        return this.labels.get(i);
    }

    public void add(ArmorPlate plate, String label, double factor) {
        this.labels.add(label);
        this.plates.add(plate);
        this.factors.add(factor);
    }

    /**
     * Returns the product of all factors, which is the chance of the whole sequence. Factors of
     * 0.5 and 1 give 0.5, and an empty result gives 1.
     */
    public double totalFactor() {
        double result = 1;
        for (int i = 0; i < this.factors.size(); i++) {
            result *= this.factors.get(i);
        }
        return result;
    }

    public ArmorPlate getPlate(int i) {
        return this.plates.get(i);
    }

    public double getFactor(int i) {
        return this.factors.get(i);
    }
}

/*
 * Callback that receives two corner points as integer x and y coordinates.
 */
package com.telvelor.wot.knowlege.classes;

public interface BoundsListener {
    void setBounds(int leftX, int leftY, int rightX, int rightY);
}

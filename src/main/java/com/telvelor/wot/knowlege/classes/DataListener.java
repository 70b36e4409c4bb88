/*
 * Callback interface that hands a TankInfo2 object to onData.
 */
package com.telvelor.wot.knowlege.classes;

import com.telvelor.wot.knowlege.datatypes.TankInfo2;

public interface DataListener
{
    public abstract void onData(TankInfo2 data);
}

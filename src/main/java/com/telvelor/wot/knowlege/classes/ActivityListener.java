/*
 * Callback interface that hands an AppCompatActivity to onActivity.
 */
package com.telvelor.wot.knowlege.classes;

import android.support.v7.app.AppCompatActivity;

public interface ActivityListener
{
    public abstract void onActivity(AppCompatActivity activity);
}

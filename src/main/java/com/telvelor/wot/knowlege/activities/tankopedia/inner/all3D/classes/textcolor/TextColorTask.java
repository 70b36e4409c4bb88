/*
 * Applies the user's 3D text colour to the armour and angle labels of an AbstractTank3DActivity
 * whenever the activity's textColorPending flag is up. The colour channels come from the default
 * shared preferences, and each one defaults to 255. The label updates are posted to the UI thread,
 * because the task itself runs on the timer's thread.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;
import com.threed.jpct.RGBColor;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class TextColorTask extends TimerTask {
    /**
     * Weak, so a scheduled task does not keep the activity reachable. Once the activity is
     * collected, get() returns null and run does nothing.
     */
    private WeakReference<AbstractTank3DActivity> rendererRef;

    public TextColorTask(AbstractTank3DActivity activity) {
        rendererRef = new WeakReference<AbstractTank3DActivity>(activity);
    }

    @Override
    public void run() {
        final AbstractTank3DActivity activity = rendererRef.get();
        if (activity == null) return;

        if(!activity.textColorPending) return;
        // The flag is cleared before the work starts, so a request raised while the colours are
        // being applied is picked up on a later run instead of being lost.
        activity.textColorPending = false;

        activity.refreshLabels();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final int red = sharedPrefs.getInt("3dtext_r", 255);
        final int green = sharedPrefs.getInt("3dtext_g", 255);
        final int blue = sharedPrefs.getInt("3dtext_b", 255);

        // Either label may be absent from the layout, so each update is posted only when its view
        // exists.
        if(activity.findViewById(R.id.armors_text)!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) activity.findViewById(R.id.armors_text)).setTextColor(new RGBColor(red, green, blue).getARGB());
                }
            });
        }

        if(activity.findViewById(R.id.angle_text)!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) activity.findViewById(R.id.angle_text)).setTextColor(new RGBColor(red, green, blue).getARGB());
                }
            });
        }
    }
}

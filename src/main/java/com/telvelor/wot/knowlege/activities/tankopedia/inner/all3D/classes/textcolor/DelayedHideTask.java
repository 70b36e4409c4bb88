package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;

/**
 * Posted by setRenderPaused(true) 300 ms after the last change of view: the deferred shot is then
 * requested from the renderer.
 */
public class DelayedHideTask implements Runnable {
    private final AbstractTank3DActivity activity;

    public DelayedHideTask(AbstractTank3DActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setRenderPaused(false);
    }
}

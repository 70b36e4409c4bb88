package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;

/**
 * Root of R.layout.common3dcontrols: the joystick and the row of control-mode buttons. The mode
 * row starts collapsed; toggle() shows or hides it.
 */
public class Common3DControls extends RelativeLayout {
    private boolean expanded = false;

    public Common3DControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        findViewById(R.id.common_3d_modes).setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * toggleListener goes to the toggle button, padListener to the joystick pad around the arrows.
     */
    public void setOnToggleListeners(View.OnClickListener toggleListener, View.OnClickListener padListener) {
        findViewById(R.id.common_3d_toggle).setOnClickListener(toggleListener);
        findViewById(R.id.common_3d_joystick).setOnClickListener(padListener);
    }
}

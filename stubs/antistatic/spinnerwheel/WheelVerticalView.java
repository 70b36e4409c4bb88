// Stand-in for android-spinnerwheel (antistatic.spinnerwheel), which no registry serves:
// the concrete vertical wheel that layouts name (AbstractWheel itself is abstract).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for android-spinnerwheel (antistatic.spinnerwheel.adapters), which no registry serves:
// the items minValue..maxValue as text through a format, each shown in the item layout's text view.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private int itemResourceId = 0;
    private int itemTextResourceId = 0;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Any index is formatted, even outside 0..getItemsCount()-1, while the library's
     * NumericWheelAdapter returns null for such an index.
     */
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView text;
        if (itemResourceId != 0) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            text = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
        } else {
            text = new TextView(context);
            view = text;
        }
        text.setText(getItemText(index));
        return view;
    }
}

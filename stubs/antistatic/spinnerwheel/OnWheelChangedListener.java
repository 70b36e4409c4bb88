// Stand-in for android-spinnerwheel (antistatic.spinnerwheel), which no registry serves:
// the listener AbstractWheel calls when its current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}

package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor;

import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.Collision3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ArmorPlate;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.PenetrationCalculator;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShotResult;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots.Shots3DActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Runs every 50 ms on the shots and collision screens. When the renderer has posted new hits
 * (shotsUpdated), it writes them into armors_text: the plates along the ray for the collision
 * screen, the penetration simulation of the chosen shell for the shots screen. Then it lets the
 * renderer take the next shot.
 */
public class ShotTask extends TimerTask {
    private final WeakReference<AbstractTank3DActivity> activityRef;

    public ShotTask(AbstractTank3DActivity activity) {
        activityRef = new WeakReference<AbstractTank3DActivity>(activity);
    }

    @Override
    public void run() {
        final AbstractTank3DActivity activity = activityRef.get();
        if (activity == null || !activity.shotsUpdated) return;
        activity.shotsUpdated = false;

        final String text = activity instanceof Shots3DActivity
                ? shotText((Shots3DActivity) activity, new ArrayList<ShellShot>(activity.shots))
                : armorText(activity, new ArrayList<ShellShot>(activity.shots));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = (TextView) activity.findViewById(R.id.armors_text);
                if (view != null) view.setText(text);
            }
        });

        if (activity instanceof Shots3DActivity) ((Shots3DActivity) activity).shotsRenderer.shotInProgress = false;
        if (activity instanceof Collision3DActivity) ((Collision3DActivity) activity).collisionRenderer.shotFinished = false;
    }

    /** One line per plate along the ray: thickness, angle and effective thickness. */
    public static String armorText(AbstractTank3DActivity activity, ArrayList<ShellShot> shots) {
        StringBuilder sb = new StringBuilder();
        for (ArmorPlate plate : ShellShot.simulateShot(shots, true).plates) {
            sb.append(plateLine(activity, plate)).append('\n');
        }
        return sb.toString().trim();
    }

    /**
     * The shell's simulation on the plates up to the first main armour: one line per plate with
     * its outcome and probability, then the penetration chance (the product of the factors when
     * the main armour is reached with no ricochet or sure stop on the way, else 0).
     */
    public static String shotText(Shots3DActivity activity, ArrayList<ShellShot> shots) {
        PenetrationCalculator calculator = ShellShot.simulateShot(shots);
        ShotResult result = calculator.simulate(activity.shellType, activity.piercingAtDistance, activity.normAngle, activity.ricochetFlag,
                activity.ricochetAngle, activity.caliber * activity.treeCalibersRule, activity.caliber);
        if (result == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean stopped = false, damaged = false;
        for (int i = 0; i < result.size(); i++) {
            String label = result.getLabel(i);
            stopped |= label.equals("RICOCHET") || label.equals("NO_PIERCE");
            damaged |= label.equals("DAMAGED");
            sb.append(plateLine(activity, result.getPlate(i))).append(" - ").append(activity.getString(labelId(label)))
                    .append(String.format(Locale.US, " %.0f%%", result.getFactor(i) * 100)).append('\n');
        }
        double chance = damaged && !stopped ? result.totalFactor() : 0;
        sb.append(activity.getString(R.string.shot_chance)).append(String.format(Locale.US, " %.0f%%", chance * 100));
        return sb.toString();
    }

    private static String plateLine(AbstractTank3DActivity activity, ArmorPlate plate) {
        String mm = activity.getString(R.string.info_mm);
        return String.format(Locale.US, "%d %s, %.0f\u00B0 = %.0f %s", plate.baseThickness, mm, plate.angleDegrees,
                plate.effectiveThickness, mm);
    }

    private static int labelId(String label) {
        switch (label) {
            case "RICOCHET": return R.string.shot_ricochet;
            case "NO_PIERCE": return R.string.shot_no_pierce;
            case "DAMAGED": return R.string.shot_damaged;
            default: return R.string.shot_penetration;
        }
    }
}

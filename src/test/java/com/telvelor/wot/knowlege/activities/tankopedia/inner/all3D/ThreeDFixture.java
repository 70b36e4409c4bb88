package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * One tank for the 3D screens: "Target" (tank 1: one chassis, turrets A and B, gun A on both, gun
 * B on turret B only, a summer camouflage) and "Shooter" (tank 2, same nation, heavy, gun A).
 * Meshes are boxes in the engine stand-in's OBJ subset, textures 4x4 PNGs of one colour, all in a
 * small expansion file the rows point at.
 */
public class ThreeDFixture {
    public static final int TEXTURE = 0xff00ff00, SKIN = 0xffff0000, CAMO = 0xff0000ff;

    /** An axis-aligned box of half-size s around the origin, its faces wound outwards. */
    private static String box(String name, float s) {
        StringBuilder sb = new StringBuilder("o " + name + "\n");
        for (int i = 0; i < 8; i++) {
            sb.append("v ").append((i + 1 & 2) != 0 ? s : -s).append(' ').append((i & 2) != 0 ? s : -s)
                    .append(' ').append(i >= 4 ? s : -s).append('\n');
        }
        return sb.append("f -8 -5 -6 -7\nf -4 -3 -2 -1\nf -8 -4 -1 -5\nf -7 -6 -2 -3\nf -8 -7 -3 -4\nf -5 -1 -2 -6\n").toString();
    }

    private static void row(SQLiteDatabase db, String table, Object... values) {
        db.execSQL("INSERT INTO " + table + " VALUES (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    /** Writes the rows and the expansion file; returns the target tank as the tank page loads it. */
    public static TankDetails install(Context context) throws Exception {
        // BaseActivity keeps the file it opened for the whole process, so a file of an earlier test is forgotten first
        TestSupport.forget("obbFile");
        int[][] s = TestSupport.obb(box("hull_body", 1).getBytes(), (box("hull_front", 1) + box("hull_screen", 1.5f)).getBytes(),
                box("chassis_body", 0.3f).getBytes(), box("chassis_leftTrack", 0.3f).getBytes(),
                box("turret_a", 0.5f).getBytes(), box("turret_b", 0.5f).getBytes(), box("turret_front", 0.5f).getBytes(),
                box("gun_a", 0.2f).getBytes(), box("gun_b", 0.2f).getBytes(), box("gun_gun", 0.2f).getBytes(),
                TestSupport.png(4, 4, TEXTURE), TestSupport.png(4, 4, SKIN), TestSupport.png(4, 4, CAMO), TestSupport.png(4, 4, 0xff808080));
        int[] hull = s[0], hullArmor = s[1], chassis = s[2], chassisArmor = s[3], turretA = s[4], turretB = s[5], turretArmor = s[6];
        int[] gunA = s[7], gunB = s[8], gunArmor = s[9], texture = s[10], skin = s[11], camo = s[12], mask = s[13];

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        String tanks = "tanks (tank_id, tank_slug, tank_name, tank_shortname, tank_type, tank_nation, tank_level, visible, fueltankID, have_skin, topgun_id,"
                + " turretPositionX, turretPositionY, turretPositionZ, new_tree, tank_hull_model_offset, tank_hull_model_size, tank_hull_collision_offset, tank_hull_collision_size)";
        row(db, tanks, 1, "t1", "Target", "TGT", "mediumTank", "ussr", 5, 1, 1, 1, 62, 0, -0.5f, 0.25f, "[]", hull[0], hull[1], hullArmor[0], hullArmor[1]);
        row(db, tanks, 2, "t2", "Shooter", "SHT", "heavyTank", "ussr", 6, 1, 1, 0, 0, 0, -0.5f, 0.25f, "[]", hull[0], hull[1], hullArmor[0], hullArmor[1]);
        row(db, "fueltanks (id, weight, maxHealth)", 1, 100, 100);
        row(db, "ord_nations (nation_id, ord, camo_bg_offset, camo_bg_size)", "ussr", 1, mask[0], mask[1]);
        row(db, "chassis (chassis_id, chassis_slug, chassis_name, chassis_level, hullPositionX, hullPositionY, hullPositionZ, model_offset, model_size, collision_offset, collision_size)",
                21, "tracks", "Tracks", 5, 0, -0.25f, 0, chassis[0], chassis[1], chassisArmor[0], chassisArmor[1]);
        String turrets = "turrets (turret_id, turret_slug, turret_name, turret_level, gunPositionX, gunPositionY, gunPositionZ, model_offset, model_size, collision_offset, collision_size)";
        row(db, turrets, 51, "turret_a", "Turret A", 5, 0, -0.2f, 0.4f, turretA[0], turretA[1], turretArmor[0], turretArmor[1]);
        row(db, turrets, 52, "turret_b", "Turret B", 6, 0, -0.3f, 0.6f, turretB[0], turretB[1], turretArmor[0], turretArmor[1]);
        String guns = "tank_guns (id, tank_id, turret_id, level, gun_slug, name, yaw_limit_left, yaw_limit_right, model_offset, model_size, collision_offset, collision_size,"
                + " aimingTime, reloadTime, rotationSpeed, weight, maxAmmo, maxModuleHealth, maxModuleRegenHealth, shotDispersionRadius, clips_count, burst_count, clips_rate, burst_rate)";
        for (Object[] g : new Object[][]{{61, 1, 51, 5, "gun_a", "Gun A", gunA}, {61, 1, 52, 5, "gun_a", "Gun A", gunA}, {62, 1, 52, 6, "gun_b", "Gun B", gunB}, {61, 2, 51, 5, "gun_a", "Gun A", gunA}}) {
            int[] m = (int[]) g[6];
            row(db, guns, g[0], g[1], g[2], g[3], g[4], g[5], -180, 180, m[0], m[1], gunArmor[0], gunArmor[1], 2.3f, 7.5f, 40, 1200, 50, 100, 60, 0.4f, 1, 1, 1, 1);
        }
        for (int gun : new int[]{61, 62}) row(db, "tank_guns_pitch_limits", gun, "front", -8, 20);
        for (Object[] r : new Object[][]{{1, 21}, {2, 21}}) row(db, "chassis_tanks", r[0], r[1], 0);
        for (Object[] r : new Object[][]{{1, 51}, {1, 52}, {2, 51}}) row(db, "turrets_tanks", r[0], r[1], 0);
        row(db, "shells (shell_id, caliber, damage, kind, name, explosionRadius)", 71, 85, 160, "ARMOR_PIERCING", "AP", 0);
        row(db, "shells (shell_id, caliber, damage, kind, name, explosionRadius)", 72, 85, 280, "HIGH_EXPLOSIVE", "HE", 1.0f);
        String shells = "guns_shells (gun_id, shell_id, ord, piercingPower, piercingPower500)";
        row(db, shells, 61, 71, 0, 150, 110);
        row(db, shells, 61, 72, 1, 44, 44);
        row(db, shells, 62, 71, 0, 200, 180);

        Object[][] objects = {{"hulls", 1, "hull_body", 1}, {"chassis", 21, "chassis_body", 0}, {"turrets", 51, "turret_a", 1},
                {"turrets", 52, "turret_b", 1}, {"guns", 61, "gun_a", 0}, {"guns", 62, "gun_b", 0}};
        for (Object[] o : objects) {
            row(db, "objects3D_" + o[0], o[1], o[2], o[2] + "_tex", o[3], 1, texture[0], texture[1], skin[0], skin[1]);
        }
        row(db, "tilings_hulls", 1, "", 2, 3, 0.5f, 0.25f, mask[0], mask[1], "hullmask");
        row(db, "camuflages", 1, "summer", "camo1", "", "Summer", 0.05f, camo[0], camo[1], camo[0], camo[1]);
        row(db, "camuflages_tanks", 1, 1, 1.5f, 2, 4, 8);

        Object[][] armors = {{"hulls", 1, "front", 100, 0}, {"hulls", 1, "screen", 10, 1}, {"turrets", 51, "front", 80, 0},
                {"turrets", 52, "front", 150, 0}, {"chassis", 21, "leftTrack", 20, 0}, {"guns", 61, "gun", 30, 0}, {"guns", 62, "gun", 40, 0}};
        for (Object[] a : armors) row(db, "armors_" + a[0], a[1], a[2], a[3], a[4]);
        db.close();
        return new TankDetails(1, context);
    }

    /** The intent NavigationBuilder.startTankSection makes for a section. */
    public static Intent intent(Context context, Class<?> screen, TankDetails tank) {
        return new Intent(context, screen).putExtra("tank", tank);
    }

    /** The host's part: the GL view's surface comes up at the screen's size and draws frames. */
    public static void surface(AbstractTank3DActivity activity, GLSurfaceView.Renderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, activity.getDisplayMetrics2().widthPixels, activity.getDisplayMetrics2().heightPixels);
        frames(renderer);
    }

    /** The GL thread's next frames: enough for a renderer to work off its reload steps and draw. */
    public static void frames(GLSurfaceView.Renderer renderer) {
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** Drags a view by (dx, dy) with one finger, in screen coordinates. */
    public static void drag(View view, int dx, int dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
    }

    /**
     * Waits for ShotTask (a timer thread, every 50 ms) to take the hits of the last frame and post
     * their text, then reads the armour text.
     */
    public static String armorText(AbstractTank3DActivity activity) throws InterruptedException {
        for (int i = 0; i < 300 && activity.shotsUpdated; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.armors_text)).getText().toString();
    }
}

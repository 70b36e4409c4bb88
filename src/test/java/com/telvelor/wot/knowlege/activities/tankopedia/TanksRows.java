package com.telvelor.wot.knowlege.activities.tankopedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner._TankActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankListAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.ListItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.auth.Server;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.DataRows;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tankopedia the Tanks*Test classes share, on top of DataRows' tank 1 ("t1", ussr medium,
 * level 5): a second chassis, engine, radio, turret (6xx) and gun (85 mm, on both turrets); t0
 * (ussr medium, level 4) unlocks t1, t1 unlocks t2 (ussr heavy, level 6, made visible here); t3
 * (germany heavy, level 8, gold, elite). The others fit t1's first modules. t1 also has texts,
 * history, two camouflages and a research tree; battle levels, a squad and the ussr tech tree are
 * set. Tank and camouflage icons are PNG slices of the OBB: red for t1, blue for the others. As a
 * rule, installs all this before each test and leaves the billing stand-in unpaid after it.
 */
public class TanksRows extends ExternalResource {
    /** The application of the running test (a new one for every test). */
    public static Context CONTEXT;
    public static int red, blue;

    @Override
    protected void before() throws Exception {
        install();
    }

    @Override
    protected void after() {
        unpaid();
    }

    public static void install() throws Exception {
        CONTEXT = RuntimeEnvironment.getApplication();
        TestSupport.forget("appHelper", "dbHelper", "dataManager", "obbFile");
        int[][] icons = TestSupport.obb(TestSupport.png(8, 4, Color.RED), TestSupport.png(8, 4, Color.BLUE));
        red = icons[0][1];
        blue = icons[1][1];
        DataRows.tankOne(CONTEXT);
        SQLiteDatabase db = new DatabaseHelper(CONTEXT).getWritableDatabase();
        String[] rows = {
            "UPDATE tanks SET visible=1, tank_gift=0, tank_gold=0, tank_notInShop=0, tank_secret=0, elite=0 WHERE tank_id=2",
            "INSERT INTO tanks (tank_id, tank_slug, tank_name, tank_shortname, tank_type, tank_nation, tank_level, tank_price, tank_gold, tank_gift, tank_notInShop, tank_secret, elite, visible, supertest, ingame_id, ingame_nation_id, fueltankID, new_tree)"
                + " VALUES (3, 't3', 'Tank Three', 'T3', 'heavyTank', 'germany', 8, 7500, 1, 0, 1, 0, 1, 1, 0, 13, 'germany', 1, '[]')",
            "INSERT INTO tanks (tank_id, tank_slug, tank_name, tank_shortname, tank_type, tank_nation, tank_level, tank_price, tank_gold, tank_gift, tank_notInShop, tank_secret, elite, visible, supertest, ingame_id, ingame_nation_id, fueltankID, new_tree)"
                + " VALUES (4, 't0', 'Tank Zero', 'T0', 'mediumTank', 'ussr', 4, 120000, 0, 0, 0, 0, 1, 1, 0, 14, 'ussr', 1, '[]')",
            "INSERT INTO unlocks VALUES (4, 'vehicle', 1, 't1', 9000)",
            "INSERT INTO ord_nations (nation_id, ord) VALUES ('germany', 2)",
            "INSERT INTO ord_types (type_id, ord) VALUES ('mediumTank', 1)",
            "INSERT INTO ord_types (type_id, ord) VALUES ('heavyTank', 2)",
            // the other tanks fit t1's first modules
            "INSERT INTO chassis_tanks SELECT tank_id, 21, 0 FROM tanks WHERE tank_id<>1",
            "INSERT INTO engine_tanks SELECT tank_id, 31, 0 FROM tanks WHERE tank_id<>1",
            "INSERT INTO radios_tanks SELECT tank_id, 41, 0 FROM tanks WHERE tank_id<>1",
            "INSERT INTO turrets_tanks SELECT tank_id, 51, 0 FROM tanks WHERE tank_id<>1",
            "INSERT INTO tank_guns (id, tank_id, turret_id, level, ord, gun_slug, name, price, weight, reloadTime) SELECT 61, tank_id, 51, 5, 0, 'gun75', '75 mm Gun', 20000, 1200, 4.5 FROM tanks WHERE tank_id<>1",
            // t1's second modules; gun 85 fits both turrets, the top turret only takes it
            "INSERT INTO chassis (chassis_id, chassis_slug, chassis_name, chassis_level, chassis_maxload, chassis_maxModuleHealth, chassis_price, chassis_rotationSpeed, chassis_weight, maxClimbAngle)"
                + " VALUES (22, 'tracks2', 'Tracks Two', 6, 36000, 150, 8000, 46, 9500, 25)",
            "INSERT INTO chassis_tanks VALUES (1, 22, 1)",
            "UPDATE chassis SET vehicleRotationDispersionFactor=0.1, vehicleMovementDispersionFactor=0.2",
            "INSERT INTO engines (engine_id, engine_slug, engine_name, engine_level, engine_fireStartingChance, engine_power, engine_price, engine_weight)"
                + " VALUES (32, 'engine2', 'Engine Two', 6, 20, 600, 12000, 750)",
            "INSERT INTO engine_tanks VALUES (1, 32, 1)",
            "INSERT INTO radios (radio_id, radio_slug, radio_name, radio_level, radio_distance, radio_weight) VALUES (42, 'radio2', 'Radio Two', 6, 600, 100)",
            "INSERT INTO radios_tanks VALUES (1, 42, 1)",
            "INSERT INTO turrets (turret_id, turret_slug, turret_name, turret_ArmorBack, turret_ArmorFront, turret_ArmorSide, turret_level, turret_maxHealth, turret_price, turret_rotationSpeed, turret_vision, turret_weight)"
                + " VALUES (52, 'turret2', 'Turret Two', 50, 100, 70, 6, 140, 15000, 40, 370, 2500)",
            "INSERT INTO turrets_tanks VALUES (1, 52, 1)",
            "INSERT INTO tank_guns (id, tank_id, turret_id, level, ord, gun_slug, name, price, weight, reloadTime, aimingTime, yaw_limit_left, yaw_limit_right)"
                + " VALUES (62, 1, 51, 6, 1, 'gun85', '85 mm Gun', 40000, 1600, 6.0, 2.0, -180, 180)",
            "INSERT INTO tank_guns (id, tank_id, turret_id, level, ord, gun_slug, name, price, weight, reloadTime, aimingTime, yaw_limit_left, yaw_limit_right)"
                + " VALUES (62, 1, 52, 6, 0, 'gun85', '85 mm Gun', 40000, 1600, 5.0, 2.0, -180, 180)",
            "INSERT INTO guns_shells (gun_id, shell_id, ord, piercingPower, piercingPower500, maxDistance, flyTime) VALUES (62, 71, 0, 144, 120, 720, 0.4)",
            "UPDATE tank_guns SET rotationSpeed=44, shotDispersionRadius=0.4, clips_count=0, burst_count=0, maxAmmo=60, maxModuleHealth=100, maxModuleRegenHealth=50, aimingTime=2.3",
            "UPDATE tank_guns SET rotationSpeed=40, shotDispersionRadius=0.38, maxAmmo=50, maxModuleHealth=110, aimingTime=2.0 WHERE id=62",
            "INSERT INTO tank_guns_pitch_limits VALUES (61, 'front', -8, 20)",
            "INSERT INTO tank_guns_pitch_limits VALUES (62, 'front', -6, 18)",
            "INSERT INTO unlocks VALUES (1, 'chassis', 22, 'tracks2', 2100)",
            "INSERT INTO unlocks VALUES (1, 'engine', 32, 'engine2', 2200)",
            "INSERT INTO unlocks VALUES (1, 'radio', 42, 'radio2', 2300)",
            "INSERT INTO unlocks VALUES (1, 'turret', 52, 'turret2', 2400)",
            "INSERT INTO unlocks VALUES (1, 'gun', 62, 'gun85', 2500)",
            // t1 has texts, history and two camouflages; t2 is in supertest; t3 has a skin
            "UPDATE tanks SET elite=0, wiki_url='https://wiki.example/t1', tank_gamenames='Tank One (game)', tank_descr='A medium tank.', wiki_descr='From the wiki.', advantages='Fast', disadvantages='Thin', history='Built in 1940.' WHERE tank_id=1",
            "UPDATE tanks SET supertest=1 WHERE tank_id=2",
            "UPDATE tanks SET have_skin=1 WHERE tank_id=3",
            "INSERT INTO camuflages (id, kind, filename, description, title, invisibilityFactor) VALUES (1, 'summer', 'camo_summer', 'Green', 'Summer', 0.05)",
            "INSERT INTO camuflages (id, kind, filename, description, title, invisibilityFactor) VALUES (2, 'winter', 'camo_winter', 'White', 'Winter', 0.05)",
            "INSERT INTO camuflages_tanks VALUES (1, 1, 1, 1, 1, 1)",
            "INSERT INTO camuflages_tanks VALUES (1, 2, 1, 1, 1, 1)",
            // t0 and t1 meet in battles of levels 5-6 (one squad), t2 in 6-7, t3 in 8-9
            "INSERT INTO battle_levels VALUES (4, 5), (4, 6), (1, 5), (1, 6), (2, 6), (2, 7), (3, 8), (3, 9)",
            "INSERT INTO battle_levels_text VALUES (4, '5,6'), (1, '5,6'), (2, '6,7'), (3, '8,9')",
            "UPDATE optional_devices SET device_descr='Better on soft ground.'",
            "UPDATE equipments SET equip_descr='More engine power. '",
            // t1's research tree: t0 leads to it; the second modules in the next row
            "UPDATE tanks SET new_tree='[[{\"type\":\"module\",\"class\":\"vehicle\",\"id\":4,\"expcost\":9000,\"gun_slug\":\"t0\"},{\"type\":\"arrow\",\"class\":\"right\"},"
                + "{\"type\":\"module\",\"class\":\"chassis\",\"id\":22,\"expcost\":2100,\"gun_slug\":\"\"}],"
                + "[{\"type\":\"module\",\"class\":\"engine\",\"id\":32,\"expcost\":2200,\"gun_slug\":\"\"},{\"type\":\"module\",\"class\":\"radio\",\"id\":42,\"expcost\":2300,\"gun_slug\":\"\"},"
                + "{\"type\":\"module\",\"class\":\"turret\",\"id\":52,\"expcost\":2400,\"gun_slug\":\"\"},{\"type\":\"module\",\"class\":\"gun\",\"id\":62,\"expcost\":2500,\"gun_slug\":\"gun85\"}]]' WHERE tank_id=1",
            // ussr tree: t0 and t1 placed side by side, one node with a bend between them; t2 unplaced
            "INSERT INTO tree_tanks_positions VALUES ('t0', 'ussr', 1, 1)",
            "INSERT INTO tree_tanks_positions VALUES ('t1', 'ussr', 2, 1)",
            "INSERT INTO tree_nodes VALUES (1, 't0', 't1')",
            "INSERT INTO tree_lines VALUES (1, 1, 128, 17)",
            "INSERT INTO tree_lines VALUES (2, 1, 150, 17)",
            "INSERT INTO tree_lines VALUES (3, 1, 0, 17)",
        };
        for (String row : rows) {
            db.execSQL(row);
        }
        db.execSQL("UPDATE tanks SET icon_offset=?, icon_size=?", new Object[]{red, blue});
        db.execSQL("UPDATE tanks SET icon_offset=0, icon_size=? WHERE tank_id=1", new Object[]{red});
        db.execSQL("UPDATE camuflages SET icon_offset=?, icon_size=?", new Object[]{red, blue});
        db.close();
    }

    /** The texts of the TextViews with these ids under root, "a | b | c". */
    public static String texts(View root, int... ids) {
        ArrayList<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) root.findViewById(id)).getText().toString());
        }
        return TextUtils.join(" | ", texts);
    }

    /** A tank list screen's rows: short names, "|" for a group header. */
    public static String tanks(Activity list) {
        ArrayList<String> names = new ArrayList<>();
        for (ListItem item : ((TankListAdapter) ((RecyclerView) list.findViewById(R.id.tank_list_container)).getAdapter()).items) {
            names.add(item instanceof TankItem2 ? ((TankItem2) item).shortName : "|");
        }
        return names.toString();
    }

    /** The account state a finished login leaves (the login itself is the accounts' job). */
    public static void logIn() {
        BaseActivity.getDataManager(CONTEXT).loadFromUri(Uri.parse("https://example/?access_token=a&nickname=n&account_id=5&expires_at=9"), new Server("EU", "example"));
    }

    /** Makes the billing stand-in answer paid (Pro) and sets the purchases up on activity. */
    public static void paid(Activity activity) {
        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        PurchaseManager.setup(activity, () -> { });
    }

    /** Makes the billing stand-in answer unpaid again after a test that made it answer paid. */
    public static void unpaid() {
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
        PurchaseManager.isAdFree = false;
    }

    /** The rows of a query on the main database, "a b | c d". */
    public static String query(String sql) {
        SQLiteDatabase db = new DatabaseHelper(CONTEXT).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(TextUtils.join(" ", row));
        }
        cursor.close();
        db.close();
        return TextUtils.join(" | ", rows);
    }

    /** Starts a screen the way its caller does and lets its first tasks finish. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(CONTEXT, screen)).setup().get();
        waitFor(() -> false, 5);
        return activity;
    }

    /** The page of a tank as a list or neighbour opens it, once its header and buttons are built. */
    public static _TankActivity page(int tankId, int prevId) {
        Intent intent = new Intent().putExtra("tank_id", tankId);
        if (prevId != 0) {
            intent.putExtra("prev_tank_id", prevId);
        }
        final _TankActivity page = start(_TankActivity.class, intent);
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.buttons_grid)).getChildCount() > 0, 100);
        return page;
    }

    /** Taps the section's button on t1's page and starts what it opened. */
    public static <T extends Activity> T section(int id, Class<T> screen) {
        _TankActivity page = page(1, 0);
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.buttons_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag().equals(id)) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static boolean waitFor(BooleanSupplier condition, int rounds) {
        return TestSupport.waitFor(condition, rounds, 50, 20);
    }
}

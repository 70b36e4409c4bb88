package com.telvelor.wot.knowlege.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.activities.settings.SettingsActivity;
import com.telvelor.wot.knowlege.activities.settings.fragments.SettingsFragment;
import com.telvelor.wot.knowlege.auth.AuthData;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The jobs11 tests' rule: a stand-in server on a free loopback port (wot.server), fresh singletons. */
public class Jobs11Fixture extends ExternalResource {
    /** Account 1001, token t1; garage: tank 5 ussr, tank 17 germany; three missions. */
    public static final String ACCOUNT = "'account':{'nickname':'Player','account_id':'1001','access_token':'t1',"
            + "'expires_at':1900000000,'garage':[1281,4369],"
            + "'personal_missions':{'11':'UNLOCKED','12':'ALL_REWARDS_GOTTEN','13':'NEW_STATUS'}}";

    public final Context context = RuntimeEnvironment.getApplication();
    public StandInServer server;
    public JSONObject data;

    /** Starts the stand-in on its own data (single quotes stand for double ones). */
    public StandInServer start(String json) throws Exception {
        data = new JSONObject(json.replace('\'', '"'));
        server = new StandInServer(data);
        server.start(0);
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, server.address());
        return server;
    }

    @Override
    protected void before() throws Exception {
        TestSupport.forget("dataManager", "dbHelper", "obbFile");
    }

    @Override
    protected void after() {
        System.clearProperty(HttpClientFactory.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** The settings screen as MainActivity's menu opens it. */
    public static SettingsFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_scroll_parent);
    }

    public static void exec(SQLiteOpenHelper helper, String sql) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /** Runs the main looper until done holds (the tasks answer from their own threads). */
    public static void waitUntil(BooleanSupplier done) {
        TestSupport.waitFor(done, 500, 0, 10);
    }

    /** A signed-in account 1001 with token "t1" that expires in the given seconds. */
    public void signIn(long expiresIn) {
        AuthData auth = new AuthData(context);
        auth.accessToken = "t1";
        auth.nickname = "Player";
        auth.accountId = "1001";
        auth.expiresAt = Long.toString(System.currentTimeMillis() / 1000 + expiresIn);
        auth.host = "api.worldoftanks.eu";
        auth.appId = "app";
        auth.save(context);
    }

    /** The rows of a query as "a b;c d;". */
    public static String rows(SQLiteOpenHelper helper, String sql) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                rows.append(i > 0 ? " " : "").append(c.getString(i));
            }
            rows.append(';');
        }
        c.close();
        db.close();
        return rows.toString();
    }
}

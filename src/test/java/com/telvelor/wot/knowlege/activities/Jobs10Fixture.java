package com.telvelor.wot.knowlege.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Rows, views and waiting shared by the jobs10 screen tests. */
public class Jobs10Fixture {
    /** Each test has its own application (and data folders). */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the statements on the main database and forgets the translator, OBB file and account loaded by earlier tests. */
    public static void sql(String... statements) throws Exception {
        TestSupport.forget("translator", "obbFile", "dataManager");
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    /** Stores a game account as a login would. */
    public static void signIn() {
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putString("auth.access_token", "t").putString("auth.nickname", "n")
                .putString("auth.account_id", "1").putString("auth.expires_at", "9").putString("auth.host", "h").putString("auth.app_id", "a").commit();
    }

    /** Lets background work (Picasso, AsyncTasks) post its results, moving the clock on for their delayed posts, until done() or 5 s. */
    public static void idleUntil(BooleanSupplier done) {
        TestSupport.waitFor(done, 100, 50, 50);
    }

    /** The texts of every TextView under view, in tree order, joined by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    all.append(all.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return all.toString();
    }

    /** The first row of the list of the pager's tab whose fragment has section_slug section, once shown. */
    public static View firstRow(FragmentActivity activity, String section) {
        final RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (section.equals(f.getArguments().getString("section_slug")) && f.getView() != null)
                    list[0] = (RecyclerView) f.getView();
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0].getChildAt(0);
    }
}

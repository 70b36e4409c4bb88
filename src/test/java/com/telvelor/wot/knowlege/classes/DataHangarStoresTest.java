/*
 * Checks two stores kept in the hangar database. VisibleTankIds follows the signed-in user's
 * hangar, and the favourites written by one FavoritesStore are read back by a fresh one as a WHERE
 * clause on the main tanks table.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.auth.Server;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;
import com.telvelor.wot.knowlege.classes.favorites.FavoritesStore;
import com.telvelor.wot.knowlege.classes.hangar.VisibleTankIds;
import com.telvelor.wot.knowlege.datatypes.DataRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataHangarStoresTest {

    @Test
    public void visibleTankIdsHoldTheVisibleHangarTanksOfALoggedInUser() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        SQLiteDatabase hangar = new HangarDbHelper(context).getWritableDatabase();
        hangar.execSQL("INSERT INTO hangar (tank_ingame_id, nation) VALUES (11, 'ussr')");
        hangar.execSQL("INSERT INTO hangar (tank_ingame_id, nation) VALUES (12, 'ussr')");
        hangar.close();

        // Signing in from the parsed redirect parameters makes the hangar rows count for
        // VisibleTankIds.
        BaseActivity.getDataManager(context).loadFromUri(Uri.parse("https://example/?access_token=a&nickname=n&account_id=5&expires_at=9"), new Server("EU", "example"));
        VisibleTankIds ids = new VisibleTankIds(context);
        assertTrue(ids.contains(1));
        // tank 2 is in the hangar but not visible
        assertFalse(ids.contains(2));

        BaseActivity.getDataManager(context).clear(context);
        // The ids are not refreshed on their own after sign-out; loadTankIds reloads them, and the
        // set is empty without a user.
        ids.loadTankIds(context);
        assertFalse(ids.contains(1));
    }

    @Test
    public void favoritesAreKeptInTheHangarDatabase() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        new FavoritesStore(context).addFavorites(new ArrayList<Integer>(Arrays.asList(1, 2)), context);
        // A fresh store reads the favourites back from the database.
        FavoritesStore reloaded = new FavoritesStore(context);
        assertEquals(2, countTanks(context, reloaded.getFavoritesClause()));

        reloaded.removeFavorites(new ArrayList<Integer>(Arrays.asList(1, 2)), context);
        assertEquals(0, countTanks(context, new FavoritesStore(context).getFavoritesClause()));
    }

    /**
     * Counts the main database's tanks that match the store's clause, so the clause is checked
     * against real rows.
     */
    private static int countTanks(Context context, String clause) {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT tank_id FROM tanks WHERE " + clause, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}

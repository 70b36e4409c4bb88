/*
 * Drives the maps screens under Robolectric against rows that mapRows writes through the shared
 * fixture: the list, one map with its game-type spinner, markers and video link, the render viewer
 * that is opened only when paid, and serialization of a list row. mapRows must run before a screen
 * is built, because the screens read these tables. The images go through TestSupport.obb, and the
 * numbers it returns are written into the map row, so the pixels and bytes asserted later trace
 * back to the png arrays. Billing state is static, so it is reset after each test.
 */
package com.telvelor.wot.knowlege.activities.maps;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;
import com.telvelor.wot.knowlege.datatypes.maps.MapContainer;
import com.telvelor.wot.knowlege.datatypes.maps.MapLittle;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.telvelor.wot.knowlege.TestSupport.obb;
import static com.telvelor.wot.knowlege.TestSupport.png;
import static com.telvelor.wot.knowlege.activities.Jobs10Fixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1000dp-mdpi")
public class MapsJobTest {
    private final byte[] render = png(8, 8, Color.BLUE);

    private void mapRows() throws Exception {
        // slices holds one pair per image in argument order: slices[0] goes to the row's last two
        // columns and slices[1] to its middle ones, and the green-pixel and byte checks below rely
        // on that pairing.
        int[][] slices = obb(png(4, 4, Color.GREEN), render);
        sql("INSERT INTO maps VALUES (7, 'Himmelsdorf', 'himmelsdorf', 'A winter city', '700x700', 'winter', -500, -500, 500, 500, 21, " + slices[1][0] + ", " + slices[1][1] + ", 0, 0, 0, 0, " + slices[0][0] + ", " + slices[0][1] + ")",
            "INSERT INTO maps (map_id, map_name, map_slug, size) VALUES (8, 'Abbey', 'abbey', '1000x1000')",
            "INSERT INTO gametypes VALUES (1, 'ctf', 'Standard battle', 1), (2, 'domination', 'Encounter battle', 2)",
            "INSERT INTO maps_gametypes VALUES (12, 7, 2, 600, 15, 100, 3), (11, 7, 1, 900, 15, -1, -1), (13, 8, 1, 900, 15, -1, -1)",
            "INSERT INTO maps_points VALUES (11, 'team1', 'base', -250, 250), (11, 'team2', 'base', 250, -250), (11, 'team1', 'spawn', -400, 400), (12, 'common', 'base', 0, 0)",
            "INSERT INTO maps_battlelevels VALUES ('himmelsdorf', 10), ('himmelsdorf', 4)");
    }

    @After
    public void unpaidAgain() {
        // The billing answer and isPro are static, so without this reset a paid state from one
        // test would carry into the next.
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
    }

    @Test
    public void theListOpensAMapWithItsGameTypesMarkersAndVideos() throws Exception {
        mapRows();
        // The video row below is tagged with language en, so this locale must match for the video
        // to reach the map's list.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("def_locale", "en").commit();
        SQLiteDatabase cache = new CacheDatabase(app()).getWritableDatabase();
        // ingame_id 21 equals the value stored in map 7's row, which ties this video to
        // Himmelsdorf.
        cache.execSQL("INSERT INTO videos (id, channel_id, video_type, ingame_id, ingame_nation, title, published) VALUES (5, 1, 'm', 21, '', 'Himmelsdorf guide', 0)");
        cache.execSQL("INSERT INTO videos_langs VALUES (5, 'en', 1)");
        cache.close();

        MapsActivity_ maps = Robolectric.buildActivity(MapsActivity_.class, new Intent(app(), MapsActivity_.class)).setup().get();
        // the unpaid user's ad, with no error text in its place
        assertEquals("", texts(maps.findViewById(R.id.adViewParent)));
        RecyclerView list = (RecyclerView) maps.findViewById(R.id.maps_list);
        idleUntil(() -> list.getChildCount() == 2);
        // Abbey is expected first even though its id is higher, and its row names only one game
        // type.
        assertEquals("Abbey|Standard battle|Size:  1000x1000 m", texts(list.getChildAt(0)));
        assertEquals("Himmelsdorf|Standard battle\nEncounter battle|Size:  700x700 m", texts(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        Intent one = shadowOf(maps).getNextStartedActivityForResult().intent;

        OneMapActivity map = Robolectric.buildActivity(OneMapActivity.class, one).setup().get();
        ImageView minimap = (ImageView) map.findViewById(R.id.onemap_minimap_image);
        idleUntil(() -> minimap.getDrawable() instanceof BitmapDrawable);
        // The minimap is decoded from the green slice, so this pixel must be green and not the
        // blue of the render.
        assertEquals(Color.GREEN, ((BitmapDrawable) minimap.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals("700x700  m|Winter|A winter city|Battle levels:|4, 10|15 min|15", text(map, R.id.onemap_maps_size) + "|" + text(map, R.id.onemap_camo_type)
                + "|" + text(map, R.id.onemap_descr) + "|" + text(map, R.id.maps_battle_levels_label) + "|" + text(map, R.id.maps_battle_levels)
                + "|" + text(map, R.id.onemap_round_length) + "|" + text(map, R.id.onemap_players_count));
        assertEquals(View.GONE, map.findViewById(R.id.maps_fallout_points_cap).getVisibility());
        // The margins fit the bounds -500..500 mapped onto 512 px, minus 32, with y flipped. The
        // team1 base at (-250, 250) gives 0.25 × 512 − 32 = 96 on both axes, team2 at (250, −250)
        // gives 352, and the spawn at (−400, 400) gives 51.2 − 32 ≈ 19.
        assertMarkers(map, R.drawable.team1_base, 96, 96, R.drawable.team2_base, 352, 352, R.drawable.team1_spawn_0, 19, 19);

        ((Spinner) map.findViewById(R.id.gametypes_dropdown)).setSelection(1);
        idleUntil(() -> text(map, R.id.onemap_round_length).equals("10 min"));
        assertEquals("10 min|100|3", text(map, R.id.onemap_round_length) + "|" + text(map, R.id.maps_fallout_points_cap) + "|" + text(map, R.id.maps_fallout_points_for_kill));
        // The point (0, 0) lands at 256 − 32 = 224 on both axes.
        assertMarkers(map, R.drawable.common_base, 224, 224);

        shadowOf(map).clickMenuItem(R.id.map_videos);
        Intent videos = shadowOf(map).getNextStartedActivity();
        assertEquals(MapVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("Himmelsdorf guide", ((VideoList) videos.getSerializableExtra("videos")).videos.get(0).title);
        MapVideosActivity shown = Robolectric.buildActivity(MapVideosActivity.class, videos).setup().get();
        assertEquals("Himmelsdorf", shown.getSupportActionBar().getTitle());
    }

    @Test
    public void theRenderIsOfferedUnpaidAndOpensInAViewerWhenPaid() throws Exception {
        mapRows();
        OneMapActivity map = Robolectric.buildActivity(OneMapActivity.class, new Intent(app(), OneMapActivity.class).putExtra("map_id", 7)).setup().get();

        shadowOf(map).clickMenuItem(R.id.render_open);
        // While unpaid, the render item shows a dialog and starts no activity.
        assertEquals(true, ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(map).getNextStartedActivity());

        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        // Billing is set up again after the paid answer is primed, and only after that is the
        // render expected to open.
        PurchaseManager.setup(map, () -> { });
        shadowOf(map).clickMenuItem(R.id.render_open);
        Intent viewer = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        File copy = new File(viewer.getData().getPath());
        assertArrayEquals(render, Files.readAllBytes(copy.toPath()));
        // Returning from the viewer is expected to delete the temporary copy of the render.
        shadowOf(map).receiveResult(viewer, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each marker as drawable, left margin, top margin. */
    private static void assertMarkers(Activity activity, int... expected) {
        ViewGroup bases = (ViewGroup) activity.findViewById(R.id.onemap_minimap_bases);
        // Each child takes three slots in the same order as expected, so a missing, extra or
        // reordered marker changes the compared strings.
        int[] shown = new int[bases.getChildCount() * 3];
        for (int i = 0; i < bases.getChildCount(); i++) {
            ImageView marker = (ImageView) bases.getChildAt(i);
            RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) marker.getLayoutParams();
            shown[3 * i] = shadowOf(marker.getDrawable()).getCreatedFromResId();
            shown[3 * i + 1] = at.leftMargin;
            shown[3 * i + 2] = at.topMargin;
        }
        assertEquals(Arrays.toString(expected), Arrays.toString(shown));
    }

    @Test
    public void aMapRowOfTheGroupedListSerializes() throws Exception {
        // The row is built with a bare Activity as its context, and the round trip must still
        // succeed and keep the map's name.
        MapContainer row = new MapContainer(new MapLittle(7, "Himmelsdorf", "himmelsdorf", "700x700", "ctf", Robolectric.buildActivity(Activity.class).get()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(row);
        MapContainer back = (MapContainer) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Himmelsdorf", back.map.name);
    }
}

/*
 * Checks the awards screen against rows it writes itself. Two one-colour PNGs become slices of a
 * fresh expansion file, and the achievement rows carry their offsets and sizes. The test then
 * reads back the tab titles, the battle row's texts and icon colour, and the decals tab's single
 * nation row.
 */
package com.telvelor.wot.knowlege.activities.awards;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvelor.wot.knowlege.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.telvelor.wot.knowlege.TestSupport.obb;
import static com.telvelor.wot.knowlege.TestSupport.png;
import static com.telvelor.wot.knowlege.activities.Jobs10Fixture.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsJobTest {
    @Test
    public void oneTabPerSectionWithItsAchievementsAndTheDecalsPerNation() throws Exception {
        // With two PNGs of n and m bytes, icons is {{0, n}, {n, m}}.
        int[][] icons = obb(png(4, 4, Color.RED), png(4, 4, Color.BLUE));
        // The decals section is inserted first, yet the tabs below are expected with battle first,
        // following the sections' last column (1 before 2).
        sql("INSERT INTO achivments_sections VALUES (1, 'decals', 'Decals', 2), (2, 'battle', 'Battle heroes', 1)",
            "INSERT INTO achievements VALUES (1, 'sniper', 'battle', 'Sniper %s', 'Hit often', 'Since 1944', " + icons[0][0] + ", " + icons[0][1] + ")",
            "INSERT INTO achievements VALUES (2, 'decals_ussr', 'decals', 'x', 'x', '', " + icons[1][0] + ", " + icons[1][1] + ")",
            "INSERT INTO achievements VALUES (3, 'decals_invisible', 'decals', 'x', 'Shown on the hull', '', 0, 0)",
            "INSERT INTO ord_nations (nation_id, ord) VALUES ('ussr', 1), ('france', 2)",
            "INSERT INTO translations VALUES ('nations/ussr', 'U.S.S.R.')");

        AwardsActivity_ activity = Robolectric.buildActivity(AwardsActivity_.class, new Intent(app(), AwardsActivity_.class)).setup().get();
        // the unpaid user's ad, with no error text in its place
        assertEquals("", texts(activity.findViewById(R.id.adViewParent)));
        // The tab layout's first child holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals("Battle heroes|Decals", texts(tabs));

        View battle = firstRow(activity, "battle");
        // The title's %s placeholder is expected to leave no text in the shown name.
        assertEquals("Sniper", texts(battle.findViewById(R.id.award_name)));
        assertEquals("Hit often\n\nSince 1944", texts(battle.findViewById(R.id.award_descr)));
        // Picasso loads the icon off the main thread, so the test waits for a BitmapDrawable
        // before reading a pixel. Every pixel of the red slice is red, whatever the scaling.
        idleUntil(() -> ((ImageView) battle.findViewById(R.id.award_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) battle.findViewById(R.id.award_image)).getDrawable()).getBitmap().getPixel(1, 1));

        tabs.getChildAt(1).performClick();
        View decal = firstRow(activity, "decals");
        assertEquals("U.S.S.R.", texts(decal.findViewById(R.id.award_name)));
        assertEquals("Shown on the hull", texts(decal.findViewById(R.id.award_descr)));
        // Only ussr has a decal row, so france in ord_nations adds no row. The expected
        // description is decals_invisible's.
        assertEquals(1, ((RecyclerView) decal.getParent()).getAdapter().getItemCount());
    }
}

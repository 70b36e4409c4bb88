/*
 * Shows one fortification building: its name, player limit, picture, description, a block per
 * building level and, when the building has an order, a block per order level. onCreateView reads
 * the build_id argument, builds the model and fills two LinearLayout containers through the add*
 * helpers, which inflate a row and append it to the container whose id they are given. The helpers
 * share the alternateRow flag, so rows are striped in the order they are appended: group titles
 * reset it, info rows flip it and order actions set it. The Picasso instance made for the building
 * image is kept until onDestroyView shuts it down.
 */
package com.telvelor.wot.knowlege.activities.fortifications.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.fortifications.model.BuildLevel;
import com.telvelor.wot.knowlege.activities.fortifications.model.FortBuilding;
import com.telvelor.wot.knowlege.activities.fortifications.model.OrderBonus;
import com.telvelor.wot.knowlege.activities.fortifications.model.OrderEffect;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.Formatter;
import java.util.concurrent.TimeUnit;

public class BuildFragment
        extends Fragment
{
    /**
     * Set in onCreateView from the build_id argument; every row below is filled from it.
     */
    private FortBuilding build;
    /**
     * Picasso built with an extra ObbRequestHandler and used for the building image; created in
     * onCreateView, shut down and nulled in onDestroyView.
     */
    private Picasso  picasso;
    /**
     * Striping state: when true, the next addInfoItem row gets the tileinfo background. It is
     * shared by every helper and both containers.
     */
    private boolean alternateRow = false;

    /**
     * Returns the text before the first space, e.g. "12 s" gives "12"; text with no space comes
     * back whole. Used to trim some order extra values to their first word.
     */
    private String firstWord(String text) {
        String delims = " ";
        String[] tokens = text.split(delims);
        return tokens[0];
    }

    /**
     * Splits a second count into days, hours, minutes and seconds by subtracting the larger units
     * already counted. E.g. 3725 gives 1 h, 2 min, 5 s and the text "01:02:05"; 90061 gives 1 day,
     * 25-24=1 h, 1501-1500=1 min, 90061-90060=1 s and the text "1. 01:01:01".
     */
    public String formatDuration(long seconds) {
        int days = (int)TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (days * 24);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long secs = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);

        // The day count and its dot are left out when the duration is under one whole day.
        if (days == 0) {
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", secs);
        } else {
            return Long.toString(days) + ". " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", secs);
        }
    }

    /**
     * Appends a full-width forts_separator to the container with the given id; it leaves
     * alternateRow untouched.
     */
    public void addSeparator (final View view, int content) {
        View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.forts_separator, null);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(content)).addView(v, vparams);
    }
    /**
     * Resolves the title from a string resource, then goes through addInfoItem, so it takes part
     * in the same striping.
     */
    public void addResourceInfoItem(final View view, int title, String value, int content) {
        addInfoItem(view, getString(title), value, content);
    }

    /**
     * Appends a heading at text size 16 and resets striping, so the first row under every heading
     * is plain.
     */
    public void addGroupTitle(final View view, String title, int content) {
        TextView t = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.tankinfogroup, null);
        t.setText(title);
        t.setTextSize(16);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(content)).addView(t, vparams);
        alternateRow = false;
    }

    /**
     * Appends a title/value row to the container with the given id and flips alternateRow, so
     * consecutive rows alternate plain and tileinfo backgrounds.
     */
    public void addInfoItem(final View view, String title, String value, int content) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.tankinfoitem, null);

        ((TextView)v.findViewById(R.id.info_value)).setText(value);
        ((TextView)v.findViewById(R.id.info_title)).setText(title);

        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)v.findViewById(R.id.info_value).getLayoutParams());

        // The params object from the inflated layout is edited and set back; weights 0.7 for the
        // title and 0.3 for the value give the title the larger share of the row's spare width.
        params.weight = 0.3f;
        v.findViewById(R.id.info_value).setLayoutParams(params);

        params = ((LinearLayout.LayoutParams)v.findViewById(R.id.info_title).getLayoutParams());

        params.weight = 0.7f;
        v.findViewById(R.id.info_title).setLayoutParams(params);

        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Striping is checked before the flip at the end, so after a reset the first row is plain
        // and the second striped.
        if (alternateRow) {
            v.setBackgroundResource(R.drawable.tileinfo);
        }
        ( (LinearLayout) view.findViewById(content)).addView(v, vparams);
        alternateRow = !alternateRow;
    }

    /**
     * Appends a forts_order_action line, such as the +N% effect or the award heading, and sets
     * alternateRow to true so the row right after it is striped.
     */
    public void addOrderAction(final View view, String title, int content) {
        TextView t = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.forts_order_action, null);
        t.setText(title);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(content)).addView(t, vparams);
        alternateRow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        final View v = inflater.inflate(R.layout.forts_one_build_fragment, container, false);

        // getArguments() must hold a build_id long, as BuildsListFragment sets it.
        build = new FortBuilding(getArguments().getLong("build_id"), getActivity());
        // A new Picasso is built on every view creation; it pairs with the shutdown in
        // onDestroyView.
        this.picasso = new Picasso.Builder(this.getContext()).addRequestHandler(new ObbRequestHandler(this.getContext())).build();

        // Logs an analytics view of this building, keyed by its slug and id.
        FirebaseLogger.logViewItem(this.getActivity(), "fortification_builds", build.slug, Long.toString(build.id));

        // Название
        TextView b = (TextView) v.findViewById(R.id.build_name);
        b.setText(build.name);

        // Кол-во игроков
        b = (TextView) v.findViewById(R.id.max_players_count);
        b.setText(getString(R.string.forts_build_max_players) + " " + Integer.toString(build.attachedPlayersLimit));

        // Изображение
        picasso.load(build.fileRange.toUrl()).into((ImageView) v.findViewById(R.id.image), new Callback()
        {
            // onSuccess() shows the image view. onError() sets it to GONE, so no empty space is left where the
            // image would be.
            @Override
            public void onSuccess() {
                v.findViewById(R.id.image).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                v.findViewById(R.id.image).setVisibility(View.GONE);
            }
        });

        // Описание
        ((TextView) v.findViewById(R.id.descr)).setText(build.longDescr);

        // Уровни
        for (BuildLevel inf : build.levels) {
            // Each level gets a heading, hit points, storage, the upgrade cost when nonzero, the
            // maximum stored orders and a separator, all in build_levels_container.
            addGroupTitle(v, getString(R.string.level) + " " + Integer.toString(inf.level), R.id.build_levels_container);
            addInfoItem(v, BaseActivity.translate("forts/hp", this.getActivity().getBaseContext()), Integer.toString(inf.hp), R.id.build_levels_container);
            addInfoItem(v, BaseActivity.translate("forts/sklad", this.getActivity().getBaseContext()), Integer.toString(inf.storage), R.id.build_levels_container);
            // A zero upgrade cost leaves out that row, so the striping of the rows after it shifts
            // by one.
            if (inf.updateCost != 0) {
                // Colons are stripped from the translated label.
                addInfoItem(v, BaseActivity.translate("forts/update_cost", this.getActivity().getBaseContext()).replace(":", ""), Integer.toString(inf.updateCost), R.id.build_levels_container);
            }
            addResourceInfoItem(v, R.string.forts_max_orders_store, Integer.toString(inf.maxOrders), R.id.build_levels_container);

            addSeparator(v, R.id.build_levels_container);
        }

        // Without an order, the else branch hides both order views; with one, every order level
        // gets its own block in order_levels_container.
        if (build.order != null) {

            ((TextView) v.findViewById(R.id.order_name)).setText(BaseActivity.translate("forts/reserv", this.getActivity().getBaseContext()) + ": " + build.order.name);

                // This local shadows the field and uses the global Picasso.with instance, which
                // onDestroyView does not shut down; the image is the bundled asset named after the
                // slug, e.g. forts_orders/ARTILLERY.png.
                final Picasso picasso = Picasso.with(getContext());
                picasso.load("file:///android_asset/forts_orders/" + build.order.slug + ".png").into((ImageView) v.findViewById(R.id.order_image), new Callback() {
                    @Override
                    public void onSuccess() {
                        v.findViewById(R.id.order_image).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        v.findViewById(R.id.order_image).setVisibility(View.GONE);
                    }
                });

            // Rows for one order level: slug-specific stats, then production time and cost, the
            // effect duration when set, and for SPECIAL_MISSION the award list.
            for (OrderEffect inf : build.order.levels) {

                addGroupTitle(v, getString(R.string.level) + " " + Integer.toString(inf.level), R.id.order_levels_container);

                // ARTILLERY and BOMBER list stats read by key from the level's extra map;
                // SPECIAL_MISSION adds nothing here; any other slug shows one effect line.
                switch (build.order.slug) {
                    case "ARTILLERY":
                        // firstWord keeps only the first word of the delay, piercingPower and
                        // shotsNumber values.
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/artDelayRange", this.getActivity().getBaseContext()), firstWord(inf.extra.get("delay")), R.id.order_levels_container);
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/caliber", this.getActivity().getBaseContext()), inf.extra.get("caliber"), R.id.order_levels_container);
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/areaRadius", this.getActivity().getBaseContext()), inf.extra.get("areaRadius"), R.id.order_levels_container);
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/damage", this.getActivity().getBaseContext()), inf.extra.get("damage"), R.id.order_levels_container);
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/piercingPower", this.getActivity().getBaseContext()), firstWord(inf.extra.get("piercingPower")), R.id.order_levels_container);
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/shotsNumberRange", this.getActivity().getBaseContext()), firstWord(inf.extra.get("shotsNumber")), R.id.order_levels_container);
                        break;
                    case "BOMBER":

                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/bombDamage", this.getActivity().getBaseContext()), inf.extra.get("damage"), R.id.order_levels_container);

                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/bombsNumberRange", this.getActivity().getBaseContext()), firstWord(inf.extra.get("bombsNumber")), R.id.order_levels_container);

                        // Area is length times width, shown with no decimals, e.g. 40 and 25 give
                        // "1000"; both extras must parse as floats, or Float.parseFloat throws
                        // NumberFormatException.
                        float s1 = Float.parseFloat(inf.extra.get("areaLength"));
                        s1 *= Float.parseFloat(inf.extra.get("areaWidth"));
                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/areaSquare", this.getActivity().getBaseContext()), new Formatter().format("%.0f", s1).toString(), R.id.order_levels_container);

                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/piercingPower", this.getActivity().getBaseContext()), firstWord(inf.extra.get("piercingPower")), R.id.order_levels_container);

                        addInfoItem(v, BaseActivity.translate("moduleInfo/params/flyDelayRange", this.getActivity().getBaseContext()), firstWord(inf.extra.get("delay")), R.id.order_levels_container);

                        break;
                    // Its award rows are appended after the production rows further down.
                    case "SPECIAL_MISSION":
                        break;
                    default:
                        // E.g. effectValue 15 gives "+15% " followed by resInfo. The action line
                        // sets striping, so the production time row after it is striped.
                        addOrderAction(v, "+" + inf.effectValue + "% " + build.resInfo, R.id.order_levels_container);
                        break;
                }
                // Production time goes through formatDuration, so seconds become hh:mm:ss, or the
                // day-prefixed form from one day up.
                addInfoItem(v, BaseActivity.translate("forts/order_production_time", this.getActivity().getBaseContext()), formatDuration(inf.productionTime), R.id.order_levels_container);
                addInfoItem(v, BaseActivity.translate("forts/order_production_cost", this.getActivity().getBaseContext()), Integer.toString(inf.productionCost), R.id.order_levels_container);


                // An effectTime of -1 leaves out the duration row. The single value 157680000
                // shows the text translated from the defenceHour key in place of a formatted
                // duration.
                if (inf.effectTime != -1) {
                    if (inf.effectTime != 157680000) {
                        addInfoItem(v, BaseActivity.translate("forts/order_duration", this.getActivity().getBaseContext()), formatDuration(inf.effectTime), R.id.order_levels_container);
                    } else {
                        addInfoItem(v, BaseActivity.translate("forts/order_duration", this.getActivity().getBaseContext()), BaseActivity.translate("SettingsDefenceHourPopover/defenceHour", this.getActivity().getBaseContext()), R.id.order_levels_container);
                    }
                }

                // Award block: a heading action, then one row per nonzero factor of this level's
                // OrderBonus, looked up in bonusFactors by the level number.
                if (build.order.slug.equals("SPECIAL_MISSION")) {
                    addOrderAction(v, BaseActivity.translate("orders/specialMission/possibleAward", this.getActivity().getBaseContext()), R.id.order_levels_container);

                    OrderBonus bo = build.order.bonusFactors.get(inf.level);

                    // Counts go through BaseActivity.formatInt, except consumables and premAcc,
                    // which use plain Integer.toString.
                    if (bo.crewExp != 0) {
                        addResourceInfoItem(v, R.string.forts_bonus_factors_crew_exp, BaseActivity.formatInt(bo.crewExp), R.id.order_levels_container);
                    }
                    if (bo.consumables != 0) {
                        // The three consumable names share one title, one name per line, with a
                        // single count as the value.
                        addInfoItem(
                                v,
                                BaseActivity.translate("autoExtinguishers/name", this.getActivity().getBaseContext()) + "\n" +
                                        BaseActivity.translate("largeRepairkit/name", this.getActivity().getBaseContext()) + "\n" +
                                        BaseActivity.translate("largeMedkit/name", this.getActivity().getBaseContext())
                                , Integer.toString(bo.consumables), R.id.order_levels_container);
                    }
                    if (bo.tankExp != 0) {
                        addResourceInfoItem(v, R.string.forts_bonus_factors_tank_exp, BaseActivity.formatInt(bo.tankExp), R.id.order_levels_container);
                    }
                    if (bo.credits != 0) {
                        addInfoItem(v, BaseActivity.translate("common/details/creditsTitle", this.getActivity().getBaseContext()), BaseActivity.formatInt(bo.credits), R.id.order_levels_container);
                    }
                    if (bo.premAcc != 0) {
                        addResourceInfoItem(v, R.string.forts_bonus_factors_prem_acc, Integer.toString(bo.premAcc), R.id.order_levels_container);
                    }
                    if (bo.gold != 0) {
                        addInfoItem(v, BaseActivity.translate("gold/header", this.getActivity().getBaseContext()), BaseActivity.formatInt(bo.gold), R.id.order_levels_container);
                    }
                }

                // The separator closes the level block without touching striping; the next heading
                // resets it.
                addSeparator(v, R.id.order_levels_container);
            }
        } else {
            // Hides the order heading and container so that no empty order section is shown.
            v.findViewById(R.id.order_header).setVisibility(View.GONE);
            v.findViewById(R.id.order_levels_container).setVisibility(View.GONE);
        }
        // The screen hit is recorded after the view is filled.
        GoogleAnalyticsTracker.trackScreen(this.getActivity(), "Strongholds One Build");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Shuts down only the Picasso built in onCreateView. Nulling the field turns a repeat call
        // into a no-op.
        if (this.picasso != null) {
            this.picasso.shutdown();
            this.picasso = null;
        }
        super.onDestroyView();
    }
}

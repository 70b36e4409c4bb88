/*
 * Builds the small views for a tank's module and research tree: an arrow image chosen by
 * direction, and a card for a chassis, engine, radio, turret, gun or vehicle. getLayout opens the
 * database through DbProvider and reads one row by id. Name columns carry the language suffix from
 * _ActivityLayout.getLang. It then inflates the matching layout, fills its texts and drawables,
 * and closes the cursor and then the database before returning. Level, arrow and vehicle-class
 * drawables are found by building a resource name and looking it up at run time, so those names
 * must exist among the drawables.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;

public class TreeModuleGenerator {

    // Получение ImageView стрелки в нужном направлении
    public static ImageView getArrow(String direction,Context context){

        ImageView arrow = new ImageView(context);
        int id_view = 0;

        // The drawable is found by name, so direction "left" needs a drawable named arrow_left;
        // getIdentifier returns 0 when no drawable has that name.
        id_view = context.getResources().getIdentifier("arrow_"+direction,"drawable",context.getPackageName());

        arrow.setImageResource(id_view);

        return arrow;
    }

    // Получение RelativeLayout элемента для дерева ТТХ
    // при expcost = 0 стоимость в опыте не показывается
    public static RelativeLayout getLayout(int id,String type,int expcost,Context context, float density){

        // Stays an empty RelativeLayout and is returned as is when type matches none of the six
        // branches below; each matching branch replaces it.
        RelativeLayout ll = new RelativeLayout(context);

        /******** Получаем данные из БД *********/
        DbProvider dbhelper = new DbProvider(context);
        // One connection serves the whole call and is closed only at the end, after whichever
        // branch ran.
        SQLiteDatabase database = dbhelper.getRedableDatabase();

        // The language code picks the localised name column, so "ru" turns chassis_name_ into
        // chassis_name_ru.
        String lang=_ActivityLayout.getLang(context);

        // Type is compared with equals, so only these exact lowercase strings match; the six
        // strings differ, so at most one branch runs.
        if(type.equals("chassis")){

            // Inflated with no parent, so the root's XML layout parameters are not applied until a
            // caller adds it to a container.
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);

            // The id is inserted as decimal text, so id 12 queries chassis_id=12.
            Cursor c = database.rawQuery("SELECT chassis_level,chassis_name_"+lang+",chassis_price FROM chassis WHERE chassis_id="+Integer.toString(id), null);
            // The id is expected to match a row, since columns are read right after without
            // checking the result of moveToFirst.
            c.moveToFirst();

            ((TextView)ll.findViewById(R.id.tank_module_title)).setText(c.getString(c.getColumnIndex("chassis_name_"+lang)));

            int price = c.getInt(c.getColumnIndex("chassis_price"));

            ((ImageView)ll.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.chassis);

            // The stored level number becomes a drawable name, so level 4 gives level4.
            int level_id = context.getResources().getIdentifier("level"+Integer.toString(c.getInt((c.getColumnIndex("chassis_level")))) , "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.tank_module_level)).setImageResource(level_id);

            // expcost comes from the caller, not the table: zero hides both the number and its
            // icon, any other value is shown as plain digits without grouping.
            if(expcost==0){
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(expcost));
            }

            // A price of zero hides the price text and its icon; otherwise the number is grouped
            // by divideThousands.
            if(price==0){
                ((TextView)ll.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(price));
            }

            //Закрываем курсор
            c.close();
        }

        //  Двигатель
        if(type.equals("engine")){

            // Same steps as the chassis branch, against the engines table with the engine_ column
            // prefix; the title is filled last, which changes nothing in the result.
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item,null);

            // Column names are built from the same language suffix, so engine_name_ plus "en"
            // reads engine_name_en.
            Cursor c = database.rawQuery("SELECT engine_level,engine_name_"+lang+",engine_price FROM engines WHERE engine_id="+Integer.toString(id), null);
            c.moveToFirst();

            ((ImageView)ll.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.engine);

            int price = c.getInt(c.getColumnIndex("engine_price"));

            int level_id = context.getResources().getIdentifier("level"+Integer.toString(c.getInt((c.getColumnIndex("engine_level")))) , "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.tank_module_level)).setImageResource(level_id);

            if(expcost==0){
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(expcost));
            }

            if(price==0){
                ((TextView)ll.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(price));
            }


            ((TextView)ll.findViewById(R.id.tank_module_title)).setText(c.getString(c.getColumnIndex("engine_name_"+lang)));

            //Закрываем курсор
            c.close();
        }

        //  Рация
        if(type.equals("radio")){

            // Same steps as the engine branch, against the radios table with the radio_ prefix.
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);

            Cursor c = database.rawQuery("SELECT radio_level,radio_name_"+lang+",radio_price FROM radios WHERE radio_id="+Integer.toString(id), null);
            c.moveToFirst();

            ((ImageView)ll.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.radio);

            int price = c.getInt(c.getColumnIndex("radio_price"));

            int level_id = context.getResources().getIdentifier("level"+Integer.toString(c.getInt((c.getColumnIndex("radio_level")))) , "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.tank_module_level)).setImageResource(level_id);

            if(expcost==0){
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(expcost));
            }

            if(price==0){
                ((TextView)ll.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(price));
            }

            ((TextView)ll.findViewById(R.id.tank_module_title)).setText(c.getString(c.getColumnIndex("radio_name_"+lang)));

            //Закрываем курсор
            c.close();
        }

        //  Башня
        if(type.equals("turret")){
            // Same steps again, against the turrets table with the turret_ prefix.
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);

            Cursor c = database.rawQuery("SELECT turret_level,turret_name_"+lang+",turret_price FROM turrets WHERE turret_id="+Integer.toString(id), null);
            c.moveToFirst();

            ((ImageView)ll.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.turret);

            int price = c.getInt(c.getColumnIndex("turret_price"));

            int level_id = context.getResources().getIdentifier("level"+Integer.toString(c.getInt((c.getColumnIndex("turret_level")))) , "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.tank_module_level)).setImageResource(level_id);

            if(expcost==0){
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(expcost));
            }

            if(price==0){
                ((TextView)ll.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(price));
            }

            ((TextView)ll.findViewById(R.id.tank_module_title)).setText(c.getString(c.getColumnIndex("turret_name_"+lang)));

            //Закрываем курсор
            c.close();
        }

        // Пушка
        if(type.equals("gun")){
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);

            // The gun table uses unprefixed columns level, name_<lang>, price and id, unlike the
            // other module tables.
            Cursor c = database.rawQuery("SELECT level,name_"+lang+",price FROM tank_guns WHERE id="+Integer.toString(id), null);
            c.moveToFirst();

            ((ImageView)ll.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.gun);

            int price = c.getInt(c.getColumnIndex("price"));

            // As in the other branches, a gun of level 6 shows the drawable level6.
            int level_id = context.getResources().getIdentifier("level"+Integer.toString(c.getInt((c.getColumnIndex("level")))) , "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.tank_module_level)).setImageResource(level_id);

            if(expcost==0){
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(expcost));
            }

            if(price==0){
                ((TextView)ll.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
                ((ImageView)ll.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
            }
            else {
                ((TextView)ll.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(price));
            }

            ((TextView)ll.findViewById(R.id.tank_module_title)).setText(c.getString(c.getColumnIndex("name_"+lang)));

            //Закрываем курсор
            c.close();
        }

        // Если транспортное средство
        if(type.equals("vehicle")){

            // Fetches every field the vehicle card needs in one row, including both the short and
            // the full localised name.
            Cursor c = database.rawQuery("SELECT tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_expcost,tank_shortname_"+lang+",tank_nation,tank_name_"+lang+",elite FROM tanks WHERE tank_id="+Integer.toString(id), null);

            c.moveToFirst();

            // Integer flag columns become booleans by testing >0, so 1 gives true and 0 gives
            // false; the experience slot is filled from the caller's expcost.
            TankLittle lt = new TankLittle(
                    c.getInt(c.getColumnIndex("tank_id")),
                    c.getInt(c.getColumnIndex("tank_level")),
                    c.getString(c.getColumnIndex("tank_shortname_"+lang)),
                    c.getString(c.getColumnIndex("tank_slug")),
                    expcost,
                    c.getInt(c.getColumnIndex("tank_price")),
                    c.getInt(c.getColumnIndex("tank_gold"))>0,
                    c.getInt(c.getColumnIndex("tank_notInShop"))>0,
                    c.getInt(c.getColumnIndex("tank_gift"))>0,
                    c.getInt(c.getColumnIndex("tank_secret"))>0,
                    c.getString(c.getColumnIndex("tank_type")),
                    c.getString(c.getColumnIndex("tank_nation")),
                    c.getString(c.getColumnIndex("tank_name_"+lang)),
                    c.getInt(c.getColumnIndex("elite"))>0
            );

            // Closed before inflating because every value needed later is already held by lt.
            c.close();

            // Vehicles use a different layout than modules, so all ids below are the onetank_
            // ones.
            ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tanklist_onetank_item,null);

            ((TextView)ll.findViewById(R.id.onetank_title)).setText(lt.short_name);

            // вставляем картинку, только когда она есть, иначе скрываем
            try {
                ((ImageView)ll.findViewById(R.id.onetank_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(lt.image, context));
                ((ImageView)ll.findViewById(R.id.onetank_image)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ((ImageView)ll.findViewById(R.id.onetank_image)).setVisibility(View.GONE);
            }

            // Builds the class icon name: with elite set and type "AT-SPG" it becomes
            // elite_tank_type_at_spg, hyphens turned to underscores and letters lowercased.
            int tid = context.getResources().getIdentifier((lt.elite ? "elite_" : "")+"tank_type_"+lt.type.replace("-", "_").toLowerCase(),"drawable",context.getPackageName());
            ((ImageView)ll.findViewById(R.id.onetank_type_image)).setImageResource(tid);

            // Reuses tid for the level icon, so level 8 looks up level8.
            tid = context.getResources().getIdentifier("level"+Integer.toString(lt.level), "drawable", context.getPackageName());
            ((ImageView)ll.findViewById(R.id.onetank_level_image)).setImageResource(tid);

            // Zero hides the experience number and its icon; otherwise the number is grouped,
            // unlike module cards, which show expcost ungrouped.
            if(lt.exp_cost!=0){
                ((TextView)ll.findViewById(R.id.onetank_xpcost)).setText(_ActivityLayout.divideThousands(lt.exp_cost));
            }
            else{
                ll.findViewById(R.id.onetank_xpcost).setVisibility(View.GONE);
                ll.findViewById(R.id.onetank_exp_image).setVisibility(View.GONE);
            }

            // Gold vehicles swap the default currency icon for the gold one; otherwise the
            // layout's own icon stays.
            if(lt.gold){
                ((ImageView)ll.findViewById(R.id.onetank_silver_image)).setImageResource(R.drawable.gold);
            }

            // notInShop, not the gift flag, makes the gift icon visible; otherwise it keeps the
            // visibility set in the layout.
            if(lt.notInShop){
                ll.findViewById(R.id.onetank_gift_image).setVisibility(View.VISIBLE);
            }

            ((TextView)ll.findViewById(R.id.onetank_price)).setText(_ActivityLayout.divideThousands(lt.price));

            // The card is wrapped in a fresh RelativeLayout so it sits at a fixed size inside its
            // parent.
            RelativeLayout ll2 = new RelativeLayout(context);

            // Sizes are given in dp and turned into pixels: density 1.5 gives 134*1.5=201 wide and
            // 41*1.5=61.5, rounded to 62, high.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(134*density), Math.round(41*density));

            ll2.setGravity(Gravity.TOP);

            ll2.addView(ll, lp);

            // For vehicles the wrapper, not the inflated card, is what gets returned.
            ll = ll2;
        }
        // Runs for every type, including unknown ones for which no query ran.
        database.close();

        return ll;
    }

}

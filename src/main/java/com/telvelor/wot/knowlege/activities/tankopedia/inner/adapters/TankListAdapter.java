/*
 * Lists the visible tanks of one nation and type, read from the SQLite database in ascending level
 * order, with each tank's name and a level label. setNation and setTankType each store their value
 * and call loadTanks. loadTanks does nothing until both values are non-empty, and otherwise
 * replaces the whole list and notifies the view.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import java.util.ArrayList;

public class TankListAdapter extends BaseAdapter {
    /**
     * An empty string means unset, and loadTanks returns early while either value is empty.
     */
    String nation = "";
    String tankType = "";
    Context context;

    /**
     * Null until the first load succeeds; getCount, getItem and getItemId then act as if the list
     * were empty.
     */
    ArrayList<TankItem> tanks;
    @Override
    public int getCount() {
        return tanks == null ? 0 : tanks.size();
    }

    public TankListAdapter(Context context)
    {
        this.context = context;

    }

    @Override
    public Object getItem(int i) {
        return tanks == null ? null : tanks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the tank_id column, not the position.
        return tanks == null ? -1 : tanks.get(i).id;
    }

    private class TankViewHolder{
        TextView name;
        TextView level;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup){
        TankViewHolder holder;
        if (view == null){
            holder = new TankViewHolder();
            LinearLayout tank_item_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tankshot_item, null);
            holder.name = (TextView)tank_item_layout.findViewById(R.id.shottank_name);
            holder.level = (TextView)tank_item_layout.findViewById(R.id.shottank_level);
            tank_item_layout.setTag(holder);
            view = tank_item_layout;
        }
        else{
            holder = (TankViewHolder)view.getTag();
        }

        holder.name.setText(tanks.get(i).name);
        holder.level.setText(tanks.get(i).levelText);
        return view;
    }


    /**
     * Opens a new readable database on each call and closes both cursor and database before
     * notifying. Nation and type are bound through placeholders. An early return keeps the
     * previously loaded list.
     */
    public void loadTanks(){
        if (tankType.equals("") || nation.equals("")) return;
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT tank_id, tank_name, tank_level from tanks where tank_nation=? and tank_type=? and visible=1 ORDER BY tank_level ASC", new String[]{nation, tankType});
        this.tanks = new ArrayList<TankItem>();
        while (c.moveToNext()){
            TankItem tankItem = new TankItem(c.getString(c.getColumnIndex("tank_name")), c.getInt(c.getColumnIndex("tank_id")), c.getInt(c.getColumnIndex("tank_level")));
            this.tanks.add(tankItem);
        }
        c.close();
        db.close();
        notifyDataSetChanged();
    }

    public void setTankType(String tankType){
        this.tankType = tankType;
        loadTanks();
    }

    public void setNation(String nation){
        this.nation = nation;
        loadTanks();
    }

    class TankItem{
        public int id;
        public String name;
        public String levelText;

        public TankItem(String name, int tankId, int levelId)
        {
            this.id = tankId;

            // Level 3 reads the string named rome_level_3. A missing resource gives id 0, and
            // getString then throws Resources.NotFoundException.
            int levelResId = context.getResources().getIdentifier("rome_level_" + Integer.toString(levelId), "string", context.getPackageName());
            this.levelText = context.getString(levelResId);

            this.name = name;
        }


    }
}

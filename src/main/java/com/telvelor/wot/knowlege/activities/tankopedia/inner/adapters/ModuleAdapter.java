/*
 * Backs a dropdown list that offers a tank's optional devices or its equipment for one slot, with
 * row 0 always acting as a "detach" entry. The caller picks the slot and supplies per-row error
 * codes through setTypeAndErrors. The stored type then drives every other method: which list is
 * counted and read, which slot value marks the installed row, and which branch of getView fills
 * the recycled row. getView binds names, prices and asset images, then styles the row as normal,
 * selected or blocked by an error, and isEnabled keeps blocked and installed rows from being
 * picked.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.image.BitmapScaler;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;

import java.lang.ref.WeakReference;

public class ModuleAdapter extends BaseAdapter {

    /**
     * Source of both lists and of the slot arrays; the slot values are compared directly with list
     * positions.
     */
    private TankDetails tank;
    /**
     * One code per list position, where 0 means no error and 1, 2 or 3 pick an error message; it
     * is indexed by position in isEnabled and getView, so it needs at least getCount() entries.
     */
    private int[] errors;
    /**
     * 0 means nothing selected and no rows; 1 to 3 choose the device list and
     * optionalDeviceSlots[type - 1], and 4 to 6 choose the equipment list and equipmentSlots[type
     * - 4].
     */
    private int type;
    /**
     * Display density used to turn the 59 and 63 dp row heights into pixels.
     */
    private float density;
    /**
     * Held weakly so the adapter alone does not keep the Activity reachable; get() supplies the
     * inflater, the Picasso context and the error strings.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Attached to the info button of every non-detach row; the row index reaches it through the
     * button's tag.
     */
    private View.OnClickListener clickListener;


    /**
     * type stays 0 and errors stays null until setTypeAndErrors is called, so until then
     * getCount() returns 0.
     */
    public ModuleAdapter(TankDetails tank, float density, Activity activity, View.OnClickListener view) {
        this.tank = tank;
        this.activityRef = new WeakReference<Activity>(activity);
        this.density = density;
        this.clickListener = view;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without repeating findViewById; it
     * rides on the row root as its tag.
     */
    static class ViewHolder {
        TextView moduleName;
        ImageView silverImage;
        ImageView goldImage;
        TextView goldText;
        TextView line1;
        TextView price;
        TextView errorText;
        LinearLayout globalBg;
        ImageView equipImage;
        ImageView removeGoldImage;
        Button infoButton;

    }


    /**
     * The notification goes out while type is 0, so a count read during that call sees 0 rows; the
     * new type and errors are stored only after it and are read by later calls.
     */
    public void setTypeAndErrors(int type, int[] errors){
        this.type = 0;
        this.notifyDataSetChanged();
        this.type = type;
        this.errors = errors;
    }



    /**
     * Types 1 to 3 all count the device list, and 4 to 6 the equipment list; 0 or any other value
     * gives an empty list.
     */
    @Override
    public int getCount() {
        int count = 0;
        switch (type) {
            case 1:
                count = tank.deviceList.size();
                break;
            case 2:
                count = tank.deviceList.size();
                break;
            case 3:
                count = tank.deviceList.size();
                break;
            case 4:
            case 5:
            case 6:
                count = tank.equipmentList.size();
                break;
        }
        return count;
    }

    /**
     * Returns null for a type outside 1 to 6, matching the zero count for those types.
     */
    @Override
    public Object getItem(int position) {
        Object object = null;
        switch (type) {
            case 1:
                object = tank.deviceList.get(position);
                break;
            case 2:
                object = tank.deviceList.get(position);
                break;
            case 3:
                object = tank.deviceList.get(position);
                break;
            case 4:
            case 5:
            case 6:
                object = tank.equipmentList.get(position);
                break;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Seven view types cover the values 0 to 6 that getItemViewType can return, keeping every
     * returned type below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * All rows of one list share the current type, so a row recycled from one slot's list is not
     * handed to another slot's list.
     */
    @Override
    public int getItemViewType(int position) {
        return type;
    }

    /**
     * Returning false makes the list ask isEnabled row by row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A row is not selectable when it carries an error code or when it is the item already
     * installed in the current slot.
     */
    @Override
    public boolean isEnabled(int position) {
        if (errors[position]!= 0 ) return false;
        boolean result = true;
        // A slot value of 0 or null disables nothing here, so the detach row 0 stays selectable;
        // for example, with type 5 and equipmentSlots[1] equal to 3, only row 3 (besides error
        // rows) is disabled.
        switch (type) {
            case 1:
                if (tank.optionalDeviceSlots[0] != null && tank.optionalDeviceSlots[0] != 0)
                    if (tank.optionalDeviceSlots[0] == position)
                        result = false;
                break;
            case 2:
                if (tank.optionalDeviceSlots[1] != null && tank.optionalDeviceSlots[1] != 0)
                    if (tank.optionalDeviceSlots[1] == position)
                        result = false;
                break;
            case 3:
                if (tank.optionalDeviceSlots[2] != null && tank.optionalDeviceSlots[2] != 0)
                    if (tank.optionalDeviceSlots[2] == position)
                        result = false;
                break;
            case 4:
                if (tank.equipmentSlots[0] != null && tank.equipmentSlots[0] != 0)
                    if (tank.equipmentSlots[0] == position)
                        result = false;
                break;
            case 5:
                if (tank.equipmentSlots[1] != null && tank.equipmentSlots[1] != 0)
                    if (tank.equipmentSlots[1] == position)
                        result = false;
                break;
            case 6:
                if (tank.equipmentSlots[2] != null && tank.equipmentSlots[2] != 0)
                    if (tank.equipmentSlots[2] == position)
                        result = false;
                break;
        }

        return result;
    }

    /**
     * Fills one row in three steps: reuse or inflate the row, bind content by type with row 0 as
     * the detach entry, then set background, height and error text from errors[position].
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the later cast of globalBg's layout params to
            // RelativeLayout.LayoutParams relies on global_bg sitting inside the item's
            // RelativeLayout.
            RelativeLayout res = (RelativeLayout) LayoutInflater.from(activityRef.get()).inflate(R.layout.devices_dropdown_item, null);
            holder.moduleName = (TextView) res.findViewById(R.id.module_name);
            holder.silverImage = (ImageView) res.findViewById(R.id.silver_image);
            holder.goldImage = (ImageView) res.findViewById(R.id.gold_image);
            holder.goldText = (TextView) res.findViewById(R.id.gold);
            holder.line1 = (TextView) res.findViewById(R.id.line1);
            holder.price = (TextView) res.findViewById(R.id.price);
            holder.errorText = (TextView) res.findViewById(R.id.error);
            holder.globalBg = (LinearLayout) res.findViewById(R.id.global_bg);
            holder.equipImage = (ImageView) res.findViewById(R.id.equp_image);
            holder.removeGoldImage = (ImageView) res.findViewById(R.id.equp_remove_gold);
            holder.infoButton = (Button) res.findViewById(R.id.info_button);
            // The holder is kept as the row's tag so the else branch below can fetch it when the
            // list passes this row back for reuse.
            res.setTag(holder);
            view = res;
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Rows are recycled, so every branch sets the visibility of each view it uses; otherwise a
        // detach row could keep a price or info button from an earlier item row.
        switch (type) {
            case 1:
            {
                // Device rows never show a gold price.
                holder.goldImage.setVisibility(View.GONE);
                holder.goldText.setVisibility(View.GONE);

                if (position == 0) {
                    // Cancels any pending image load for this reused ImageView, so a late asset
                    // load started for an earlier row cannot replace the detach icon.
                    Picasso.with(activityRef.get().getBaseContext()).cancelRequest(holder.equipImage);
                    holder.equipImage.setVisibility(View.VISIBLE);
                    holder.removeGoldImage.setVisibility(View.GONE);
                    holder.silverImage.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.equipImage.setImageResource(R.drawable.equipment_detach);
                    holder.line1.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.moduleName.setText(R.string.demontate_devices_equip);
                }
                else {
                    final ViewHolder holderObj = holder;
                    holder.silverImage.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.moduleName.setText(tank.deviceList.get(position).name);
                    holder.price.setText(Integer.toString(tank.deviceList.get(position).price));



                    // The remove-gold marker shows only for devices whose removable flag is false.
                    holder.removeGoldImage.setVisibility( tank.deviceList.get(position).removable ? View.GONE : View.VISIBLE );
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line1.setText(tank.deviceList.get(position).description);

                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setOnClickListener(clickListener);

                    // This formatted text replaces the plain Integer.toString value set a few
                    // lines above, so the formatted price is what the row shows.
                    holder.price.setText(BaseActivity.formatInt(tank.deviceList.get(position).price));
                    // Loads the item's image from the app's assets, scaled by a factor of 3.0, and
                    // shows the image view only once the load succeeds, hiding it if the load
                    // fails.
                    Picasso.with(activityRef.get().getBaseContext())
                    .load("file:///android_asset/" + tank.deviceList.get(position).imagePath)    // file arg- path to local asset
                            .transform(new ScaleTransformation(activityRef.get().getBaseContext(), 3.0f))
                            .into(holder.equipImage,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    holderObj.equipImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holderObj.equipImage.setVisibility(View.GONE);
                                }
                            });
                }




                break;
            }
            // Same binding as type 1, for the second device slot.
            case 2:
            {
                holder.goldImage.setVisibility(View.GONE);
                holder.goldText.setVisibility(View.GONE);

                if (position == 0) {
                    Picasso.with(activityRef.get().getBaseContext()).cancelRequest(holder.equipImage);
                    holder.equipImage.setVisibility(View.VISIBLE);
                    holder.removeGoldImage.setVisibility(View.GONE);
                    holder.silverImage.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.equipImage.setImageResource(R.drawable.equipment_detach);
                    holder.line1.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.moduleName.setText(R.string.demontate_devices_equip);
                }
                else {
                    final ViewHolder holderObj = holder;
                    holder.silverImage.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.moduleName.setText(tank.deviceList.get(position).name);
                    holder.price.setText(Integer.toString(tank.deviceList.get(position).price));

                    holder.removeGoldImage.setVisibility( tank.deviceList.get(position).removable ? View.GONE : View.VISIBLE );
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line1.setText(tank.deviceList.get(position).description);
                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setOnClickListener(clickListener);
                    holder.price.setText(BaseActivity.formatInt(tank.deviceList.get(position).price));

                    Picasso.with(activityRef.get().getBaseContext())
                            .load("file:///android_asset/" + tank.deviceList.get(position).imagePath)    // file arg- path to local asset
                            .transform(new ScaleTransformation(activityRef.get().getBaseContext(), 3.0f))
                            .into(holder.equipImage,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holderObj.equipImage.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            holderObj.equipImage.setVisibility(View.GONE);
                                        }
                                    });


                }
                break;
            }
            // Same binding as type 1, for the third device slot.
            case 3:
            {
                holder.goldImage.setVisibility(View.GONE);
                holder.goldText.setVisibility(View.GONE);

                if (position == 0) {
                    Picasso.with(activityRef.get().getBaseContext()).cancelRequest(holder.equipImage);
                    holder.equipImage.setVisibility(View.VISIBLE);
                    holder.removeGoldImage.setVisibility(View.GONE);
                    holder.silverImage.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.equipImage.setImageResource(R.drawable.equipment_detach);
                    holder.line1.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.moduleName.setText(R.string.demontate_devices_equip);
                }
                else {
                    final ViewHolder holderObj = holder;
                    holder.silverImage.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.moduleName.setText(tank.deviceList.get(position).name);
                    holder.price.setText(Integer.toString(tank.deviceList.get(position).price));


                    holder.removeGoldImage.setVisibility( tank.deviceList.get(position).removable ? View.GONE : View.VISIBLE );
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line1.setText(tank.deviceList.get(position).description);
                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setOnClickListener(clickListener);
                    holder.price.setText(BaseActivity.formatInt(tank.deviceList.get(position).price));

                    Picasso.with(activityRef.get().getBaseContext())
                            .load("file:///android_asset/" + tank.deviceList.get(position).imagePath )    // file arg- path to local asset
                            .transform(new ScaleTransformation(activityRef.get().getBaseContext(), 3.0f))
                            .into(holder.equipImage,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holderObj.equipImage.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            holderObj.equipImage.setVisibility(View.GONE);
                                        }
                                    });
                }
                break;
            }
            // Equipment
            case 4:
            // Equipment rows for the three equipment slots; they never show the remove-gold
            // marker.
            case 5:
            case 6:
            {
                holder.removeGoldImage.setVisibility(View.GONE);
                if (position == 0) {
                    holder.silverImage.setVisibility(View.GONE);
                    holder.goldImage.setVisibility(View.GONE);
                    holder.goldText.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    Picasso.with(activityRef.get().getBaseContext()).cancelRequest(holder.equipImage);
                    holder.equipImage.setVisibility(View.VISIBLE);
                    // Here the detach icon is set as a bitmap scaled by 3.0 through BitmapScaler,
                    // while device rows set the drawable resource directly.
                    holder.equipImage.setImageBitmap(BitmapScaler.loadScaledBitmap(R.drawable.equipment_detach , 3.0f, activityRef.get()));
                    holder.line1.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.moduleName.setText(R.string.demontate_devices_equip);
                }
                else {
                    // Text, price and image are read from the equipment list rather than the
                    // device list.
                    final ViewHolder holderObj = holder;
                    holder.silverImage.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line1.setText(tank.equipmentList.get(position).description);
                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setOnClickListener(clickListener);


                    holder.moduleName.setText(tank.equipmentList.get(position).name);

                        // As for devices, a successful load makes the image visible and a failed
                        // load hides it.
                        Picasso.with(activityRef.get().getBaseContext())
                                .load("file:///android_asset/" + tank.equipmentList.get(position).imagePath)    // file arg- path to local asset
                                .transform(new ScaleTransformation(activityRef.get().getBaseContext(), 3.0f))
                                .into(holder.equipImage,
                                        new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holderObj.equipImage.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                holderObj.equipImage.setVisibility(View.GONE);
                                            }
                                        });

                    // Premium equipment shows two prices: the silver field shows price × 400 and
                    // the gold field the base price, so a price of 5 shows 2000 and 5, each passed
                    // through BaseActivity.formatInt.
                    if (tank.equipmentList.get(position ).premium) {
                        holder.goldText.setVisibility(View.VISIBLE);
                        holder.goldImage.setVisibility(View.VISIBLE);
                        holder.price.setText(BaseActivity.formatInt(tank.equipmentList.get(position ).price * 400 ));
                        holder.goldText.setText(BaseActivity.formatInt(tank.equipmentList.get(position ).price));
                    } else {
                        holder.goldText.setVisibility(View.GONE);
                        holder.goldImage.setVisibility(View.GONE);
                        holder.price.setText(BaseActivity.formatInt(tank.equipmentList.get(position ).price));
                    }




                }
                break;
            }
        }

        // The error styling runs after the type branch, so it overrides the background and height
        // left on a recycled row.
        if (errors[position] != 0) {
            // Only item rows get the disabled background and the taller 63 dp height (126 px at
            // density 2.0); an error on row 0 keeps the normal 59 dp look but still shows the
            // error text.
            if (position != 0) {
                holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_disabled_bg);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.globalBg.getLayoutParams();
                params.height =  Math.round(63 * density);
                holder.globalBg.setLayoutParams(params);

            } else {
                holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_bg);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.globalBg.getLayoutParams();
                params.height =  Math.round(59 * density);
                holder.globalBg.setLayoutParams(params);
            }
            holder.errorText.setVisibility(View.VISIBLE);
            // Only codes 1, 2 and 3 set a text; each is looked up through the activity's string
            // resources.
            if (errors[position] == 1)
                holder.errorText.setText(activityRef.get().getString(R.string.module_error_text_bigmass) );

            if (errors[position] == 2)
                holder.errorText.setText(activityRef.get().getString(R.string.module_error_bad_maxload) );

            if (errors[position] == 3)
                holder.errorText.setText(activityRef.get().getString(R.string.module_error_already_installed) );

        } else {
            // The plain background is set first so that a recycled row that was selected earlier
            // loses that look unless the check below picks it again.
            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_bg);

                // Marks the row whose position equals the current slot's value as selected; row 0
                // is left out, so a slot value of 0 never highlights the detach entry.
                switch (type) {
                    case 1:
                        if (tank.optionalDeviceSlots[0] != null && tank.optionalDeviceSlots[0] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                    case 2:
                        if (tank.optionalDeviceSlots[1] != null && tank.optionalDeviceSlots[1] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                    case 3:
                        if (tank.optionalDeviceSlots[2] != null && tank.optionalDeviceSlots[2] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                    case 4:
                        if (tank.equipmentSlots[0] != null && tank.equipmentSlots[0] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                    case 5:
                        if (tank.equipmentSlots[1] != null && tank.equipmentSlots[1] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                    case 6:
                        if (tank.equipmentSlots[2] != null && tank.equipmentSlots[2] == position && position != 0)
                            holder.globalBg.setBackgroundResource(R.drawable.module_dropdown_item_selected_bg);
                        break;
                }
            // Rows without an error are 59 dp tall, for example round(59 × 1.5) = 89 px at density
            // 1.5, which undoes the 63 dp height a recycled error row may carry.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.globalBg.getLayoutParams();
            params.height =  Math.round(59 * density);
            holder.globalBg.setLayoutParams(params);
            holder.errorText.setVisibility(View.GONE);
        }

        // Every info button shares one listener, so the row index is stored on the button for the
        // listener to read from the clicked view.
        holder.infoButton.setTag(position);


        // When a row was reused, this returns the same view that was passed in, now rebound to
        // this position.
        return view;
    }
}
